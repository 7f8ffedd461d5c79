/*
 * Runs a worker loop that takes queued objects in arrival order and passes each to the handler on
 * the thread executing run(). add() appends an item and wakes the loop. stop() clears the running
 * flag under the same queue lock and wakes the loop, after which the loop exits and isStopped
 * becomes true.
 */
package mellatix.tango;

import java.util.Vector;

/**
 * A runnable that passes objects placed into a queue to a handler.
 */
public final class QueueHandler implements Runnable {
	private static final String CL = "QueueHandler";
	
	private String name;
	private Handler handler;
	private Vector queue;
	private volatile boolean isRunning;
	private volatile boolean isStopped;
	/** Set by stop(), so a run() that only begins afterwards ends at once. */
	private boolean stopRequested;

	public QueueHandler(String name, Handler handler) {
		this.name = name;
		this.handler = handler;

		queue = new Vector();

		isRunning = false;
		isStopped = false;
	}

	public String getName() {
		return name;
	}

	public void add(Object item) {
        synchronized (queue) {
        	queue.addElement(item);
            queue.notifyAll();
        }
	}

    public void run() {
		synchronized (queue) {
			isRunning = !stopRequested;
		}

        while (true) {
			Object next;

			try {
	            synchronized (queue) {
	                while (queue.size() == 0 && isRunning)
						queue.wait();

					// Once stopped, any items still queued are left unhandled.
					if (!isRunning) {
						break;
					} else {
		                next = queue.elementAt(0);
		                queue.removeElementAt(0);
					}
	            }

				// The item is handled outside the lock, so add() and stop() are not blocked by a
				// slow handler; a stop() made in the meantime takes effect at the next check.
				handler.handle(next);
			} catch (InterruptedException e) {
				System.err.println(name + ": unexpected interruption!");
				e.printStackTrace();
			}
        }

		isStopped = true;
	}

	public boolean isRunning() {
		return isRunning;
	}
	
	public boolean isStopped() {
		return isStopped;
	}

	public void stop() {
		synchronized (queue) {
			stopRequested = true;
			isRunning = false;
			queue.notify();
		}
	}
	
	public String toString() {
		return "QueueHandler[" + name + "]";
	}
}
