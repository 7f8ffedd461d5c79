package mellatix.tango.structures;

import java.util.Vector;

import mellatix.tango.messages.EmptyMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;

/**
 * Elastic array of messages received by the application thread.
 *
 * @see         mellatix.tango.messages.Message
 * @see         mellatix.tango.threads.AppThreadIn
 */

public class MessageQueue extends Vector {
    private static final String CL="MessageQueue";

    /**
     * Append the message to the queue.
     * Executed in the calling object's thread context.
     * Waits for the synchronisation object until is unlocked,
     * then saves the message and notifys waiting objects.
     *
     * @param msg  appended message
     */
    public synchronized void putMessage(Message msg) {
        // notify() wakes a single waiter. This fits because each message is taken by only one
        // getMessage() call.
        addElement(msg);
        notify();
	}

	/**
	 * Get the message from the queue.
	 * Executed in the calling object's thread context.
	 * Blocks until a message is available.
	 *
	 * @return  a received or an empty message
	 * @see     Message
	 * @see     EmptyMessage
	 */
	public synchronized Message getMessage() {
       // A loop rather than an if, so a waiter that wakes while the queue is still empty goes back
       // to waiting. An interrupt is logged and the wait resumes; it does not end the call.
       while (empty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Log.err.println(CL+
                    ".getMessage(): wait() interrupted!: "+e, 2);
                e.printStackTrace(Log.err);
            }
        }
        // Messages are taken in FIFO order from the head of the vector.
        Message msg=(Message)firstElement();
        removeElementAt(0);
        return msg;
	}

	/**
	 * Unblock thread waiting for messages when the applet is terminating.
	 * Put an EmptyMessage into the queue and notify.
     *
     * @see         EmptyMessage
	 */
	public synchronized void unblock() {
		// The EmptyMessage gives a blocked getMessage() something to return, so its caller can
		// check its exit flag and stop.
        addElement(new EmptyMessage());
        notify();
	}

	/**
	 * Check if the vector of elements is empty.
	 *
	 * @return  true means empty, false contains elements
	 */
	public synchronized boolean empty() {
		return isEmpty();
	}

    /**
     * Reset the class to the initial state.
     */
    public synchronized void clear() {
        removeAllElements();
    }

}
