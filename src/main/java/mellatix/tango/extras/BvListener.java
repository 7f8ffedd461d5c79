package mellatix.tango.extras;

/**
* implemented by classes which follow the connection of the session
* (JOIN, NEW, LEAVE and DELETE answers of the control application)
*/
public interface BvListener {
	
	void connected( String text, int rc, int rpid);
	
	void participantJoined( String text, int rc, int rpid);
	
	void participantLeft( String text, int rc, int rpid);
	
	/**
	 * Unlike the other three callbacks, this one carries no text or codes.
	 */
	void disconnected();
	
}
