package mellatix.tango;

import java.applet.Applet;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.structures.AppletHandle;
import mellatix.tango.structures.LocalBase;

/**
* Manages all messages which go through that applet.
* Establishes connection to local agent and messages server
* (messaging engine).<br>
* Provides the instance of Browser-Window which is necessary to initial starts
* JavaScript-Functions.<br>
* The messages are given from local Agent,
* queued and given on the <code>TLListener</code>'s.
* Presents communication interface to local agent, especially the shared functionality.
* In contrast to <code>TLAgentApplication</code> no TCP-socket connection to a 
* local agent is needed to implemented. Communication is exclusively by directly
* shared functions. On <code>TLAgent</code> interface this is not visible. On 
* TAgent layer again not.<br>
*
* <p>
* Shared functionality:
* <ul>
* <li>	<code>TLAgentApplet</code> is registered by Local Agent with given registration parameters.<br>
* 		Local Agent from Registrar.<br>
* </ul>
*/
public final class TLAgentApplet 
implements TLAgent, AppletBaseInterf{
	
	/** class name for debugging */
	private static final String CL = "TLAgentApplet";
	
	/** flag for explanation of own availability within a frameset */
	private boolean inFrame = false;
	
	/**
	* The given instance of an applet gives access to the browser-window of
	* web text layer, which will be used to start methods in JavaScript
	* out of methods in applet;
	*/
	private JSObject window;
	
	/**
	* the session id, shared in all registrations;
	*/
	private int sessionId = -1;
	
	/**
	* appletHandle of TLAgent; Is used to send by <code>TLAgentApplet</code> from itself;
	*/
	private AppletHandle handle;	
	
	/**
	* handles incoming messages from server and send it queued
	* to TLListeners;
	* started as separate object (not own Thread);
	*/
	private AemMsgHandler aemMsgHandler;
	
	/**
	* manages received messages and forwards them to the
	* <code>AemMsgHandler</code>; runs in its own thread once a listener is set.
	*/
	private QueueHandler msgQueue;
	
	
	/** name of tango layer in HTML page */
	private static final String COVERLAYER = "cover";
	
	
    /**
     * Turns every registration failure, including a missing native library or missing classes,
     * into TangoException, so constructors report a single exception type.
     */
    private static AppletHandle register( AppletBaseInterf top, RegParam params)
    throws TangoException {
		AppletHandle handle = null;
		try {
			// The frame flag selects registration as a frame applet, which also passes params.pre.
			if ( ! params.inf)
				handle = LocalBase.getLocalBase().reg.registerApplet( 
					top, 
					params.aid, params.sid, params.at);
			else
				handle = LocalBase.getLocalBase().reg.registerFrameApplet(
					top, 
					params.aid, params.sid, params.at, 
					params.pre);
			
            if (handle == null)
				throw new TangoException(  "TLAgentApplet: registration failed: Registrar");
		
		} catch ( UnsatisfiedLinkError e) {
			throw new TangoException(
				  "TLAgentApplet: missing library: "+e.getMessage());
		} catch ( NoClassDefFoundError e) {
			throw new TangoException(
				  "TLAgentApplet: missing classes: "+e.getMessage());
		} catch ( TangoException e) {
			// Rethrown as is, so the generic Exception branch does not wrap it a second time.
			throw e;
		} catch ( Exception e) {
			e.printStackTrace();
			throw new TangoException(
				  "TLAgentApplet: registration failed: "+e.getMessage());
		}
		return handle;
	}
	
	
    private void init(RegParam params) 
    throws TangoException {
		sessionId = params.sid;
		inFrame = params.inf;
		
		// The message handler and queue are created before registering. Messages delivered to
		// receive right after registration then already have a queue to land in.
		String name = new StringBuffer("TLAgentApplet[").append(getSessionId()).append("].msgQueue").toString();
		aemMsgHandler = new AemMsgHandler();
		msgQueue = new QueueHandler( name, aemMsgHandler);
		
		// The handle is assigned only after init succeeds. If registration fails, handle stays
		// null.
		handle = register( this, params);
	}
	
	
	/**
	* Removes the covering layer after
	*	registration
	*/
	private static void uncover(JSObject jsw) {
		try {
			JSObject document = (JSObject)jsw.getMember("document");
			Object layer = document.getMember( COVERLAYER);
			// A missing cover layer, or one that is not a JS object, is silently ignored.
			if ( layer == null || ( ! (layer instanceof JSObject)))
				return;
			( (JSObject)layer).setMember("visibility", "hide");
		} catch ( Exception e) {
			System.err.println( CL+".uncover(): "
				+"layer \""+COVERLAYER+"\" not found");
		}
	}
	
	
	
	
// --------------- ==  constructors  ==  ---------------------------------
	
	
	/**
	* Constructor
	* Registers Applet;<br>
	*
	* @param a	applet instance
	*/
	public TLAgentApplet( Applet a)
	throws TangoException {
		if ( a == null)
			throw new IllegalArgumentException( CL+": null applet");
		// Both the window and the applet constructors remove the cover layer only after
		// registration has succeeded. If it fails, the layer stays visible.
		window = JSObject.getWindow( a);
		init( new RegParam( window));
		uncover( window);
	}

	
	/**
	* Constructor
	* Registers Applet;<br>
	*
	* @param jswScr	jsobject instance from applet
	*/
	public TLAgentApplet( JSObject jswScr)
	throws TangoException {
		if ( jswScr == null)
			throw new IllegalArgumentException( CL+": null window");
		window = jswScr;
		init( new RegParam( window));
		uncover( window);
	}
	
	
	/**
	* Constructor
	* Registers Applet;<br>
	* Registration params are set from caller.
	*
	* @param jswScr	jsobject instance from applet
	* @param appName application name
	* @param sessionId session id
	* @param appType application type
	* @param appFlags application flags
	*/
	public TLAgentApplet( JSObject jswScr, String appName, int sessionId, int appType, int appFlags)
	throws TangoException {
		if ( jswScr == null)
			throw new IllegalArgumentException( CL+": null window");
		window = jswScr;
		// -1 is the unset value for these fields. appName is not checked, and this constructor
		// does not remove the cover layer.
		if ( sessionId == -1 || appType == -1 || appFlags == -1)
			throw new IllegalArgumentException( CL+": uninited reg param");
		init( 
			new RegParam( 
				appName, appType, sessionId, appFlags));
	}
	
	
	
	/**
	* ensures a correct exit of applet
	*/
	public void exit() {
		// Clearing the handle makes repeated exits unregister only once. The queue stop still runs
		// on each call.
		if ( handle != null) {
			handle.remove();
			handle = null;
		}
		msgQueue.stop();
	}
	
	
    // ---------------- implements TLAgent ---------------------------
	
	/**
	* Sets the listeners for incoming messages
	*/
	public void setTLListener( TLListener listener) {
		aemMsgHandler.setListener( listener);
		// The queue thread is started only if it is not already running. Later calls just replace
		// the listener.
		if ( ! msgQueue.isRunning())
			new Thread( msgQueue, msgQueue.getName()).start();
	}
	
	
	/**
	* Sends a message to all listeners
	* @param m AppEventMessage to send
	* @see TLListener
	*/
	public final void send( AppEventMessage m) {
		handle.sendAppToOther( m);
	}
	
	/**
	* Sends a message to some listeners
	* @param recipientIds ids of receiving applet handles
	* @param m AppEventMessage to send
	* @see TLListener
	*/
	public void send( int[] recipientIds, AppEventMessage m) {
		handle.sendAppToOther( recipientIds, m);
	}
	
	
	
	/**
	* receives message and queues it for the listeners
	* @param m received AppEventMessage
	*/
	public void receive( AppEventMessage m) {
		msgQueue.add( m);
	}
	
	
	
	// -------------   methods for TAgent to read   -------------------
	
	/**
	* getter for <code>jswindow</code>
	* @return Object is window instance
	*/
	public Object getJSWindow() {
		// Inside a frameset the applet's own window is returned; otherwise the top window.
		if ( inFrame)
			return window;
		return window.getMember( "top");
	}
	
	
	/**
	* getter for the session id
	* @return session id
	*/
	public int getSessionId() {
		return sessionId;
	}
	
	
	// ---- general appletInfo  ----------
	
	/**
	* <i>(Overwrites <code>Object</code>)</i><br>
	* @return Infostring with session id, window, frame flag and handle
	*/
	public String toString() {
		return new StringBuffer("TLAgentApplet[sid=").append(getSessionId())
						.append(",w=Window@").append(window.hashCode())
						.append(",inF=").append(inFrame)
						.append(",h=")
						.append(handle)
						.append("]")
						.toString();
	}
	
}
