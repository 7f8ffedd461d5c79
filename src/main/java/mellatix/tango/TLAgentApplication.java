package mellatix.tango;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;


/**
* Presents communication interface to local agent.
* In contrast to other <code>TLAgent</code>implementation a TCP-socket connection 
* to a local running agent is needed.
* On <code>TLAgent</code> interface this is not visible. On 
* TAgent layer again not.<br>
*/
public final class TLAgentApplication
implements TLAgent {
	
	
	private static final String CL = "TLAgentApplication";
	
	/** tcp socket connection */
	private Socket socket;
	
	/** outstream through socket to server */
	private DataOutputStream outStream;
	
	
	/** instream through socket from server */
	private DataInputStream inStream;
	
	
	private TLAgentApplicationReceiver receiverThread;
	
	
	/** the session id, shared in all registrations */
	private int sessionId = -1;
	
	
	// ------------- ListenerList  --------------
	
	
	/**
	* listener of tango application; has only one target;
	*/
	private TLListener lowlList;
	
	
	// --------------- Constructor -------------------------------------
	
	/**
	* Constructor with registration;<br>
	* registers application manually to a local running agent;
	* with normal, unchecked arguments for registration;<br>
	* @param regParams registration parameters numerated at position 1..4
	*/
	public TLAgentApplication( String[] regParams)
	throws TangoException {
		try {
			register( regParams);
		} catch ( IOException e) {
			throw new TangoException("cannot register: "+e.getMessage());
		}
	}
	
	
	
	/**
	* Constructor with registration;<br>
	* registers application manually to a local running agent;
	* @param appType application type
	* @param sessionId session id
	* @param appFlags application flags
	* @param port port of local agent
	*/
	public TLAgentApplication( int appType, int sessionId, int appFlags, int port) 
	throws TangoException {
		try {
			register( appType, sessionId, appFlags, port);
		} catch ( IOException e) {
			throw new TangoException("cannot register: "+e.getMessage());
		}
	}
	
	
	/**
	* Registration;<br>
	* registers application manually to a local running agent;
	* starts receiving Thread for I/O of messages from local agent;<br>
	* 
	* @throws TangoException
	*/
	private void register( int appType, int sessionId, int appFlags, int port) 
	throws TangoException, IOException {
		System.out.println( CL+".register("+appType+","+sessionId+","+appFlags+","+port+")");
		this.sessionId = sessionId;
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			socket = new Socket( localhost, port);
			outStream = new DataOutputStream( socket.getOutputStream());
			inStream = new DataInputStream( socket.getInputStream());
		} catch ( IOException e) {
			throw new TangoException( "port "+port+" unreachable");
		}
		// The thread name contains the local socket port, so each connection gets a distinct name.
		String name = new StringBuffer("TLAgentApplication[").append(socket.getLocalPort()).append("].rcvThr").toString();
		receiverThread = new TLAgentApplicationReceiver(name, inStream, this);
		receiverThread.setPriority(Thread.MIN_PRIORITY);
		receiverThread.start();
		
		// The three registration ints are written after the receiver thread has started, so the
		// agent's first reply cannot be missed. The port is not sent. If they cannot be written,
		// the socket is closed, which also ends the receiver thread.
		try {
			outStream.writeInt( appType);
			outStream.writeInt( sessionId);
			outStream.writeInt( appFlags);
			outStream.flush();
		} catch ( IOException e) {
			socket.close();
			throw e;
		}
		System.out.println( CL+".register().");
	}
	
	
	/**
	* registers to a local running agent;
	* requires a string array with application type, session id,
	* application flags and port at positions 1..4;
	* @throws TangoException 
	* @throws IOException
	*/
	private void register( String[] args) 
	throws TangoException, IOException {
		// At least five entries are needed because index 0 is skipped. Pre-increment reads
		// positions 1 to 4.
		if ( args == null || args.length < 5)
			throw new TangoException("missing arguments: "+args );
		int sessionId = -1;
		int appType = -1;
		int appFlags = -1;
		int port = -1;
		int index = 0;
		try {
			appType =    Integer.valueOf( args[ ++index]).intValue();
			sessionId =  Integer.valueOf( args[ ++index]).intValue();
			appFlags =  Integer.valueOf( args[ ++index]).intValue();
			port =       Integer.valueOf( args[ ++index]).intValue();
		} catch ( NumberFormatException e) {
			throw new TangoException("wrong arguments: "+e.getMessage() );
		}
		register( appType, sessionId, appFlags, port);
	}
	
	
	// ---------------- implements TLAgent ---------------------------
	
	/**
	* Routes received messages to the listener;<br>
	* data and control messages are forwarded, ping messages are sent back.
	*
	* @see AppEventMessage
	* @param m AppEventMessage
	*/
	void receive( AppEventMessage m) {
		// Any other type is logged and dropped. With no listener set, data and control messages
		// are discarded.
		if (m.getType() == Const.DATA) {
		System.out.println( CL+".receive("+m+"): DATA");
			if ( lowlList != null)
				lowlList.receive( m);
		} else if (m.getType() == Const.CONTROL) {
		System.out.println( CL+".receive("+m+"): CONTROL");
			byte[] data = m.getData();
			// The first data byte chooses the wrapping. Empty control data throws
			// ArrayIndexOutOfBoundsException.
			byte cmd = data[ 0];
		System.out.println( CL+".receive("+m+"): "+cmd+",byte["+data.length+"]");
			// application answer commands are wrapped
			AppEventMessage mm = ( cmd == CAConsts.PARTICIPANTS
				|| cmd == CAConsts.PARTIPUID
				|| cmd == CAConsts.FOCUS
				|| cmd == CAConsts.ISMASTER
				|| cmd == CAConsts.MASTERNAME
				|| cmd == CAConsts.USERNAME)
				? new CAppAnswerEventMessage( data)
				: m;
		System.out.println( CL+".receive("+m+"): mm="+mm);
			if ( lowlList != null)
				lowlList.receive( mm);
		} else if (m.getType() == Const.PING) {
		System.out.println( CL+".receive("+m+"): PING");
			// A ping is echoed back unchanged over the same stream.
			send( m);
		} else {
			System.err.println( CL+".receive("+m+"): unknown message type!");
		}
	}
	
	
	/**
	* Sends a message to all listeners
	*
	* @param m AppEventMessage to send
	* @see TLListener
	*/
	public void send( AppEventMessage m) {
		System.out.println( CL+".send("+m+")");
		try {
			// The receiver thread echoes pings on the same stream, so whole frames are written
			// one at a time.
			synchronized ( outStream) {
				m.send( outStream);
			}
		} catch ( IOException e) {
			// Send failures are only logged, so callers do not learn that the message was lost.
			System.err.println( CL+".send("+m+"): "+e);
			e.printStackTrace();
		}
	}
	
	
	/**
	* Sends a message to all listeners;<br>
	* the recipient ids are ignored.
	*
	* @param recipientIds ids of receiving applet handles
	* @param m AppEventMessage to send
	* @see TLListener
	*/
	public void send(int[] recipientIds, AppEventMessage m) {
		System.err.println( CL+".send(int[],AppEventMessage): redirecting to send(AppEventMessage)");
		send( m);
	}
	
	
	/**
	* Sets <code>TLListener</code> object as listener.
	* Only one listener possible!
	* @param ls object which will be notified if message arrives
	* @see TLListener
	* @see TAgent
	*/
	public void setTLListener( TLListener ls) {
		lowlList = ls;
	}
	
	
	// -------------   methods for TAgent to read   -------------------
	
	
	/**
	* getter for the session id
	* @return session id
	*/
	public int getSessionId() {
		return sessionId;
	}
	
	
	// ------------------- other methods ------------------------
	
	/**
	* shuts down the application; also called by the receiver thread
	* if disconnected from server
	*/
	public void exit() {
		System.out.println( CL+".exit()");
		// Ends the whole JVM, not just this agent, including when the receiver sees end of stream.
		System.exit(0);
	}
	
	
	/**
	* creates readable string out of object
	* @return Infostring from Tango application. 
	*/
	public String toString() {
		String hostName = socket.getInetAddress().getHostName();
		int port = socket.getPort();
		return new StringBuffer("TLAgentApplication[sid=")
			.append(getSessionId())
			.append(",")
			.append(hostName)
			.append(":")
			.append(port)
			.append("]")
			.toString();
	}
	
}
