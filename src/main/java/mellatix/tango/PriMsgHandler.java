package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/**
 * Passes queued channel data to its TAgent's data listeners.
 */
final class PriMsgHandler implements Handler {
	private TAgent agent;

	PriMsgHandler(TAgent agent) {
		this.agent = agent;
	}

	public void handle(Object item) {
		// Items must be AppEventMessages; any other type makes the cast throw.
		agent.handlePriMsg((AppEventMessage)item);
	}
}
