package mellatix.tango;

/**
* <code>TControlListener</code> should be implemented by all classes which would like 
* to catch and evaluate control events and eventually set off actions.
* This includes:<br>
* participants joining or leaving the session; 
* Also provides to catch the events that the master state of the user is changed.
*/
public interface TControlListener {
	
	
	/**
	* callback which receives new master state
	* @param master state of the own participant
	* @param masterName name of master
	*/
	void masterChanged( boolean master, String masterName);
	
	
	/**
    * callback which receives new participant
	* @param participantName name of new participant
	*/
	void participantJoined( String participantName);
	
	
	/**
    * callback which receives the leaving of a participant
    * @param participantName name of leaving participant
    */
	void participantLeft( String participantName);
	
	
}
