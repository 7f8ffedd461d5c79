package mellatix.tango;

import java.util.Vector;

import netscape.javascript.JSObject;

import mellatix.tango.fake.TLAgentFake;

/**
* The <code>TAgentJS</code> is a subclass of <code>TAgent</code>
* which provides the JavaScript application wrappers in applets.
* These wrappers are implemented by calling the methods of this class.
* Since JavaScript does not have access to Tango on its own, this class 
* is necessary.
*
* Because of the nature of JavaScript and Java collaboration additional methods
* are implemented.
* Note that JavaScript does not support the overloading of method names.
* The JavaScript applications have to implement the corresponding callbacks
* with the following scheme:
* <ul>
* <li>adding listener to grab data:    <tt>TClient.addTDataListener(&lt;javascript_method_name&gt;)</tt>
* <li>removing listener which grabs data:  <tt>TClient.removeTDataListener(&lt;javascript_method_name&gt;)</tt>
* <li>adding listener to control events:   
*                                      <tt>TClient.addTControlListener(&lt;javascript_class_name&gt;)</tt>
* <li>removing listener which listens to control events: 
*                                      <tt>TClient.removeTControlListener(&lt;javascript_class_name&gt;)</tt>
*
*</ul>
*/
public final class TAgentJS 
extends TAgent 
implements TDataListener, TControlListener {
	
	/**
	* the class name for debugging
	*/
	private static final String CL = "TAgentJS";
	
	/**
	* the <code>JSObject</code> representing the corresponding JavaScript
	*/
	protected JSObject script;	
	
	
	/**
	* a vector of JavaScripts listening for arriving data
	*/
	protected Vector dataListScr = new Vector();
	
	/**
	* a vector of JavaScripts listening for control events
	*/
	protected Vector contListScr = new Vector();
	
	
	/**
	 * Set only through setDbgModeJS; when false, the JS entry points log nothing.
	 */
	private boolean dbgFlag = false;
	
	/**
	* constructor, saves the prev. created <code>TLAgent</code> instance. 
	* and the corresponding JavaScript <code>JSObject</code>
	*/
	private TAgentJS( TLAgent tla, JSObject scr) {
		// The TLAgent is handed to TAgent. The JSObject is kept here so the getters can build
		// JavaScript values in the page.
		super( tla);
		script = scr;
	}
	
	/** called from applet: client.setDbgMode( b )
    *  @param b true for dbg mode
    */
    public void setDbgModeJS( Boolean b) {
    	// Takes a Boolean object, not a primitive, because it is called from JavaScript. A null
    	// argument throws NullPointerException.
    	dbgFlag = b.booleanValue();
    	System.out.println( CL+".setDbgModeJS("+dbgFlag+")");
	}
	
	/** called from applet: 
	* to ensure a controlled exiting terminal, logged out of session and unregistered from server.<br>
	* this must be called if session goes down:
	*                       client.exit(); in applet
	*/		
    public void exitJS() {
    	if ( dbgFlag)
    		System.out.println( CL+".exitJS()");
    	// Delegates to TAgent.exit(), which is expected to log out and unregister through the
    	// TLAgent.
    	exit();
	}
	
	
	/**
	* called from applet: 
	* registers a JavaScript method for arriving data.
	* <tt>client.addTDataListener(&lt;javascript_method_name&gt;)</tt>
	*/
    public void addTDataListenerJS( JSObject scr_name) {
    	if ( dbgFlag)
    		System.out.println( CL+".addTDataListenerJS("+scr_name+")");
		// Removing before adding keeps each JSObject in the list at most once. Adding it again
		// moves it to the end, so it is called last.
		dataListScr.removeElement( scr_name);
		dataListScr.addElement( scr_name);
		// Registers this agent with TAgent on every add, not only on the first one. Any duplicate
		// handling is left to TAgent.
		addTDataListener( this);
	}
	
	
	/**
	* called from applet: 
	* removes a registered JavaScript method for arriving data.
	* <tt>client.removeTDataListener(&lt;javascript_method_name&gt;)</tt>
	*/
    public void removeTDataListenerJS( JSObject scr_name) {
    	if ( dbgFlag)
    		System.out.println( CL+".removeTDataListenerJS("+scr_name+")");
		dataListScr.removeElement( scr_name);
		// This agent stays registered as long as at least one JavaScript listener is left.
		// Removing an unknown object does nothing unless the list is already empty.
		if ( dataListScr.size() == 0)
			removeTDataListener( this);
	}
	
	
	/**
	* called from applet: 
	* registers a JavaScript class for control messages
	* <tt>client.addTControlListener(&lt;javascript_class_name&gt;)</tt>
	*/
    public void addTControlListenerJS( JSObject scr_name) {
    	if ( dbgFlag)
    		System.out.println( CL+".addTControlListenerJS("+scr_name+")");
		// Same no-duplicate rule as the data listeners: at most one entry per JSObject, and a
		// repeat add moves it to the end.
		contListScr.removeElement( scr_name);
		contListScr.addElement( scr_name);
		addTControlListener( this);
	}
	
	
	/**
	* called from applet: 
	* removes a registered JavaScript class for control messages
	* <tt>client.removeTControlListener(&lt;javascript_class_name&gt;)</tt>
	*/
    public void removeTControlListenerJS( JSObject scr_name) {
    	if ( dbgFlag)
    		System.out.println( CL+".removeTControlListenerJS("+scr_name+")");
		contListScr.removeElement( scr_name);
		// Unregisters from control events only once the last JavaScript listener is gone.
		if ( contListScr.size() == 0)
			removeTControlListener( this);
	}
	
	
	/**
	* called from applet: 
	* sends data to session; 
	* to <b>all participants</b> in the control group let<br>
	*                      <tt> client.send( msg); </tt><br>
	* when no participant is in the control group, data will not send
	*/
    public void sendJS( String msg) {
    	if ( dbgFlag)
    		System.out.println( CL+".sendJS("+msg+")");
		// The message is converted one byte per char, so only chars 0..255 survive the trip (see
		// stringToBytes).
		send( stringToBytes( msg));
	}
	
	
	/**
	* called from applet: 
	* selective sends data to session; 
	* to a few participants in the control group, let:<br>
	*          <tt> var a = new Array( &lt;name&gt;, ... , &lt;name&gt;);<br>
	*          client.selectiveSend( a, msg);</tt><br>
	* participants, which are not in the control group, will not receive data
	*/
    public void selectiveSendJS( JSObject recipientsScr, String msg) {
		// Reads the JavaScript array through its "length" member and numbered slots. A slot that
		// is not a string throws ClassCastException before anything is sent.
		int size = ((Number)recipientsScr.getMember( "length")).intValue();
		String[] recipients = new String[ size];
		for ( int i=0; i<size; i++)
			recipients[ i] = (String)recipientsScr.getSlot( i);
    	if ( dbgFlag)
    		System.out.println( CL+".selectiveSendJS("+arrayToString( recipients)+","+msg+")");
		selectiveSend( recipients, stringToBytes( msg));
	}
	
	
// -------------- methods for grab messages -----------------
	
	
	
	/**
	* called from communication layer; will forward data to applet<br>
	* called via applet: 
	*                      <tt>function Tango_receive(String m) { ... m ... }</tt><br>
	* must be implemented in applet; 
	* will be called on every registered data listener
	*/
	public void receive( byte[] m) {
		// Each listener gets its own setTimeout call with delay 0. The JavaScript callback is
		// queued, and this Java thread returns without waiting for it. Example for the text a"b:
		// the first escape gives a\"b, and the second gives a\\\"b. The outer single-quoted
		// literal turns that back into a\"b, and the inner double-quoted literal into a"b.
		// The page may remove a listener meanwhile, so a copy of the list is walked.
		Vector l = (Vector)dataListScr.clone();
		for ( int i=0; i<l.size(); i++) {
			// escaped twice: once for the setTimeout code, once for its string literal
			( (JSObject)l.elementAt( i) ).eval(
				"setTimeout('Tango_receive(\""+escapeJS( escapeJS( bytesToString( m)))+"\")',0);");
		}
	}
    
	
// -------------- Control Listener -----------------
	
	/**
	* called from communication layer when master of application changed
	* to either an other participant or the protocol has changed from any of
	* the participants.<br>
	* must not be implemented in applet; if implemented will be called via applet: 
	*                      <tt>function Tango_masterChanged(boolean master, String masterName);</tt><br>
	*/
	public void masterChanged( boolean master, String masterName) {
		// The boolean is written as the JavaScript literal true or false. The name is escaped
		// twice, in the same way as in receive.
		Vector l = (Vector)contListScr.clone();
		for ( int i=0; i<l.size(); i++) {
			( (JSObject)l.elementAt( i) ).eval(
				"setTimeout('Tango_masterChanged("+
				(master ? "true" : "false")
				+",\""+escapeJS( escapeJS( masterName))+"\")',0);");
		}
	}
	
	
	
	/**
	* called from communication layer when new participant joined; 
	* will forward name of participant to applet<br>
	* called via applet: 
	*                      <tt>function Tango_participantJoined(String name);</tt><br>
	* must not be implemented in applet; if implemented will be called via applet
	*/
	public void participantJoined( String name) {
		// The name is escaped twice because it ends up inside a string literal that is itself
		// inside the setTimeout code string.
		Vector l = (Vector)contListScr.clone();
		for ( int i=0; i<l.size(); i++) {
			( (JSObject)l.elementAt( i) ).eval(
				"setTimeout('Tango_participantJoined(\""+escapeJS( escapeJS( name))+"\")',0);");
		}
	}
	
	
	
	/**
	* called from communication layer when a participant stopped his
	* application and left the session;<br>
	* will forward name of participant to applet<br>
	* called via applet: 
	*                      <tt>function Tango_participantLeft( String name);</tt><br>
	* must not be implemented in applet; if implemented will be called via applet
	*/
	public void participantLeft( String name) {
		Vector l = (Vector)contListScr.clone();
		for ( int i=0; i<l.size(); i++) {
			( (JSObject)l.elementAt( i) ).eval(
				"setTimeout('Tango_participantLeft(\""+escapeJS( escapeJS( name))+"\")',0);");
		}
	}


	/**
	 * Unlike the other callbacks, this calls Tango_audioRequested directly through JSObject.call,
	 * without setTimeout. It therefore runs before this method returns. The argument is a
	 * JavaScript Boolean object made in the page of script.
	 */
	public void audioRequested( boolean req) {
		Vector l = (Vector)contListScr.clone();
		for ( int i=0; i<l.size(); i++) {
			Object[] args = new Object[1];
			args[0] = script.eval( 
				"new Boolean("+(req ? "1" : "0")+");" );
			((JSObject)l.elementAt( i)).call(
				"Tango_audioRequested",
				args);
		}
	}


// -------------- get informations about session and application -----------------
	
	
	/** called from applet
	* @return string, own name in group
	*/
	public JSObject getUserNameJS() {
		// A single escape is enough here: the value sits inside only one JavaScript string
		// literal.
		String resm =  getUserName();
    	if ( dbgFlag)
    		System.out.println( CL+".getUserNameJS()="+resm);
		return (JSObject)script.eval( 
			"new String('"+escapeJS( resm)+"');" );
	}
	
	
	/** called from applet
	* @return string array, containing session participants
	*/
	public JSObject getParticipantNamesJS() {
		String[] resm = getParticipantNames();
    	if ( dbgFlag)
    		System.out.println( CL+".getParticipantNamesJS()="+arrayToString( resm));
		// Each name is escaped, then wrapped in single quotes and joined. Example: {"a","b"}
		// becomes new Array('a','b').
		return (JSObject)script.eval( 
			"new Array("+arrayToString( escapeJS( resm), "'", "','", "'")+");" );
	}

	
	
	/** called from applet
	* @return string, containing master name
	*/
	public JSObject getMasterNameJS() {
		String resm = getMasterName();
    	if ( dbgFlag)
    		System.out.println( CL+".getMasterNameJS()="+resm);
		return (JSObject)script.eval( 
			"new String('"+escapeJS( resm)+"');" );
	}
	
	
	
	/** called from applet
	* @return boolean, own master flag in group
	*/
	public JSObject isMasterJS() {
		boolean resm = isMaster();
    	if ( dbgFlag)
    		System.out.println( CL+".isMasterJS()="+resm);
		return (JSObject)script.eval( 
			"new Boolean("+(resm ? "1" : "0")+");" );
	}
	
	
	/** 
	* @return result of test whether audio conference available
	*/
	public JSObject isAudioAvailableJS() {
		boolean resm = isAudioAvailable();
    	if ( dbgFlag)
    		System.out.println( CL+".isAudioAvailableJS()="+resm);
		return (JSObject)script.eval( 
			"new Boolean("+(resm ? "1" : "0")+");" );
	}
	
	
	
// -------------- utility methods -----------------

	
	/**
	* converts data bytes into a string and returns it
	* @param b bytearray with data
	* @return resulting string
	*/
	private String bytesToString( byte[] b) {
		// Uses the deprecated hibyte constructor: each byte becomes one char with a high byte of
		// 0.
		return new String( b, 0);
	}
	
	
	/**
	* converts a string into a byte array and returns it
	* @param s String with data
	* @return resulting byte array
	*/
	private byte[] stringToBytes( String s) {
		// Uses the deprecated getBytes, which keeps only the low 8 bits of each char. A round trip
		// through bytesToString therefore keeps chars 0..255 only.
		int size = s.length();
		byte[] b = new byte[ size];
		s.getBytes( 0, size, b, 0);
		return b;
	}
	
	
	/**
	* escapes a string for use inside a JavaScript string literal
	* @param s String to escape, may be null
	* @return escaped String, or null
	*/
	private static String escapeJS( String s) {
		if ( s == null)
			return s;
		// Escapes backslash, both quote kinds, CR and LF. Backslash must be handled so that
		// existing backslashes are not read as escape starts. Other characters pass through
		// unchanged.
		StringBuffer buf = new StringBuffer( s.length());
		for ( int i=0; i<s.length(); i++) {
			char c = s.charAt( i);
			switch ( c) {
				case '\\': buf.append( "\\\\"); break;
				case '\'': buf.append( "\\'"); break;
				case '"': buf.append( "\\\""); break;
				case '\n': buf.append( "\\n"); break;
				case '\r': buf.append( "\\r"); break;
				default: buf.append( c);
			}
		}
		return buf.toString();
	}
	
	
	/**
	* escapes every element of a string array for use inside JavaScript string literals
	* @param array array to escape, may be null
	* @return new array with escaped elements, or null
	*/
	private static String[] escapeJS( String[] array) {
		// A null array gives null, and a null element stays null in the result.
		if ( array == null)
			return null;
		String[] res = new String[ array.length];
		for ( int i=0; i<array.length; i++)
			res[ i] = escapeJS( array[ i]);
		return res;
	}
	
	
	/**
	* builds output of object array
	* @param array array
	* @return resulting String
	*/
	private static String arrayToString( Object[] array) {
		return arrayToString( array, "{", ",", "}");
	}

	
	
	/**
	* builds output of object array; with heading & footing string
	* @param array array
	* @param headStr String to put as heading before array
	* @param sepStr String to split the elements of array
	* @param footStr String to put as footing after array
	* @return resulting String
	*/
	private static String arrayToString( Object[] array, 
	String headStr, String sepStr, String footStr) {
		// The 6 is only the starting capacity used for a null array. A null array gives just head
		// and foot. A null element throws NullPointerException at toString.
		int size = 6;
		if ( array != null)
			size = array.length;
		StringBuffer buf = new StringBuffer( size * 10);
		if ( headStr != null)
			buf.append( headStr);
		if ( array != null)
			for ( int i=0; i<size; i++) {
				buf.append( array[ i].toString());
				// The separator goes only between elements. Example: {x,y,z} with ",", head "{"
				// and foot "}" gives {x,y,z}.
				if ( i < size-1)
					buf.append( sepStr);
			}
		if ( footStr != null)
			buf.append( footStr);
		return buf.toString();
	}
	
	
//	========= static methods =========
	
	/**
	* creates a <code>TAgentJS</code> instance with the required <code>TLAgentApplet</code>.
	* @param scr the <code>JSObject</code> from JavaScript
	* @return the new created <code>TAgentJS</code>
	*/
	public static TAgentJS createTAgentJS( JSObject scr) {
		// A TangoException during registration is swallowed and null is returned. JavaScript
		// callers must check for null.
		TAgentJS res = null;
		try {
			res = new TAgentJS( new TLAgentApplet( scr), scr);
		} catch ( TangoException e) { }
		return res;
	}
	
	
	/**
	* creates a <code>TAgentJS</code> instance with the required <code>TLAgentFake</code>.
	* @param scr the <code>JSObject</code> from JavaScript
	* @param host fake host name
	* @param port fake port
	* @return the new created <code>TAgentJS</code>
	*/
	public static TAgentJS createTAgentFakeJS( 
	JSObject scr, String host, Number port) {
		// Same null-on-failure contract as createTAgentJS. A null port throws NullPointerException
		// instead.
		TAgentJS res = null;
		try {
			res = new TAgentJS(
				new TLAgentFake( host, port.intValue()), 
				scr);
		} catch ( TangoException e) { }
		return res;
	}
	
	
	
	// ---------------- general infos & others ---------------------------
	
	/** Printout of the properties of this class
	*/
	public String toString() {
		return new StringBuffer(CL)
			.append("[")
			.append(super.toString())
			.append("]")
			.toString();
	}
	
}
