package mellatix.tango;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import mellatix.tango.messages.AppEventMessage;

/**
* receives messages from local agent and forwards them to 
* application by calling receive method
*/
class TLAgentApplicationReceiver
extends Thread {
	
	
	private static final String CL = "TLAgentApplicationReceiver";
	
	
	/** an instream through socket from server */
	private DataInputStream inStream;
	
	
	/** pointer to TLAgentApplication */
	private TLAgentApplication agent;
	
	
	/** thread name */
	private String name;
	
	
	// --------------- Constructor -------------------------------------
	
	/**
	* Constructor
	* @param threadName name of the thread
	* @param i instream from local agent
	* @param a application to forward messages to
	*/
	public TLAgentApplicationReceiver(
	String threadName, DataInputStream i, TLAgentApplication a) {
		super( threadName);
		this.name = threadName;
		inStream = i;
		agent = a;
	}
	
	
	
	// --------------- Thread methods ---------------
	
	
	/**
	* this method runs in its thread
	*/
	public void run() {
		try {
			while ( true) {
				System.out.println( name+": waiting");
				// Each frame is an int type, then an int length, then that many data bytes.
				int type = inStream.readInt();
				byte[] data = readData( inStream.readInt());
				AppEventMessage m = new AppEventMessage( type, data);
				System.out.println( name+": processing byte["+data.length+"]");
				agent.receive( m);
			}
		} catch( EOFException e) {
			// connection closed: shut down the application
			agent.exit();
		} catch ( IOException e) {
			// Any other I/O error ends this thread without calling exit, so no more messages are
			// received; the connection is closed.
			System.err.println( name+": "+e);
			e.printStackTrace();
			try { inStream.close(); } catch ( IOException ce) { }
		}
	}
	
	
	/**
	* reads the given number of data bytes from the instream;
	* the buffer grows with the bytes actually received
	* @param length announced number of bytes
	* @return data bytes
	*/
	private byte[] readData( int length)
	throws IOException {
		if ( length < 0)
			throw new IOException( "invalid data length: "+length);
		// The data is read in chunks of at most 8192 bytes, so a large announced length does not
		// allocate everything up front. Example: 20000 is read as 8192, 8192 and 3616.
		int chunkSize = Math.min( length, 8192);
		ByteArrayOutputStream buf = new ByteArrayOutputStream( chunkSize);
		byte[] chunk = new byte[ chunkSize];
		int remaining = length;
		while ( remaining > 0) {
			int n = Math.min( remaining, chunk.length);
			// readFully blocks until n bytes arrive. It throws EOFException if the stream ends
			// first, which run treats as a disconnect.
			inStream.readFully( chunk, 0, n);
			buf.write( chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}
	
	
	
	// ---------------- other & general infos --------------------
	
	
	/** 
	* Printout of the properties of this class
	*/
	public String toString() {
		return new StringBuffer("TLAgentApplicationReceiver[")
			.append(name)
			.append("]")
			.toString();
	}
	
}
