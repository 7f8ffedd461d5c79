package mellatix.tango;

/**
* implemented by applications which need to receive cross-data.
*/
public interface TCrossDataListener {
	
	
	/**
	* callback which receives data from other documents
	* @param senderDocTitle title of frame from which data was sent
	* @param msg data as byte array 
	*/
	void crossReceive( String senderDocTitle, byte[] msg);
	
}
