package mellatix.tango;

import mellatix.tango.messages.CAppAnswerEventMessage;

/**
 * Passes queued control answers to their TAgent's change callbacks.
 */
final class SysMsgHandler implements Handler {
	private TAgent agent;

	SysMsgHandler(TAgent agent) {
		this.agent = agent;
	}

	public void handle(Object item) {
		// Items must be CAppAnswerEventMessages or the cast throws.
		agent.handleSysMsgAsync((CAppAnswerEventMessage)item);
	}
}
