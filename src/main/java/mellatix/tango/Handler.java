package mellatix.tango;

/**
 * Handles the objects a <code>QueueHandler</code> takes from its queue.
 */
public interface Handler {

	/**
	 * Called with each item in the order it was added to the queue.
	 */
	void handle(Object item);
}
