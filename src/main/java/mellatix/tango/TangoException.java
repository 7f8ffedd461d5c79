package mellatix.tango;

/**
* thrown when a Tango entity cannot be reached or registered
*/
public class TangoException
extends Exception {
	
	public TangoException( String message) {
		// The message is the only detail carried; there is no cause.
		super( message);
	}
	
}
