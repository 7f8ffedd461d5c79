package mellatix.tango;

import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.CAppRequestEventMessage;

/**
 * A query to the control application that waits for its answer.
 * The answer may come on the querying thread itself, before it would wait.
 */
final class SyncQuery {
	private TAgent agent;
	private byte type;
	private int answers = 0;
	private boolean quit = false;

	SyncQuery(TAgent agent, byte type) {
		this.agent = agent;
		this.type = type;
	}

	/** Sends the request and blocks until an answer has come or quit() is called; true when answered. */
	boolean query() {
		int seen;
		synchronized (this) {
			if (quit)
				return false;
			// The count is taken before sending, so an answer that arrives during send, even on
			// this thread, still ends the wait.
			seen = answers;
		}
		agent.send(new CAppRequestEventMessage(new byte[] { type }));
		synchronized (this) {
			// The loop covers spurious wakeups. Any answer counted after the request, or a quit,
			// ends it.
			while (!quit && answers == seen) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait as unanswered.
					return false;
				}
			}
			return answers != seen;
		}
	}

	synchronized void response(CAppAnswerEventMessage msg) {
		// Only the number of answers is kept, not their content.
		answers++;
		notifyAll();
	}

	synchronized void quit() {
		quit = true;
		notifyAll();
	}
}
