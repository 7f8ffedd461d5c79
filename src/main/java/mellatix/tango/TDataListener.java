package mellatix.tango;

/**
* implemented by applications which need to receive channel data.
*/
public interface TDataListener {
	
	
	/**
	* callback which receives data of a channel
	* @param data data as byte array 
	*/
	void receive( byte[] data);
	
}
