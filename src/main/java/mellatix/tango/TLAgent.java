package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/**
* implemented by <code>TLAgent*</code> Tango entities
*/
public interface TLAgent {
	
	
	/** getter for session id of agents communication partner
	* @return session id
	*/
	int getSessionId();
	
	
	
	/**
	* Sends a message to other application
	* @param m AppEventMessage to send
	*/
	void send( AppEventMessage m);
	
	
	/**
	* Sends a message to other applications
	* @param activeReceivers ids of receiving applet handles
	* @param m AppEventMessage to send
	*/
	void send( int[] activeReceivers, AppEventMessage m);
	
	
	/**
	* Sets the TLListeners which will be given all information from server
	* @param listener listener to be set
	*/
	void setTLListener( TLListener listener);
	
	
	/**
	* ensures a correct exit 
	*/
	void exit();
	
	
}
