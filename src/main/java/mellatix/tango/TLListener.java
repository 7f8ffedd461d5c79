package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/**
* implemented by the receivers a <code>TLAgent</code> hands incoming messages to
*/
public interface TLListener {
	
	
	/**
	* callback which receives a message from the local agent
	* @param m received AppEventMessage
	*/
	void receive( AppEventMessage m);
	
}
