package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/**
 * Passes queued messages to the listener that is set.
 */
final class AemMsgHandler implements Handler {
	private TLListener listener;

	void setListener(TLListener listener) {
		this.listener = listener;
	}

	public void handle(Object item) {
		// setListener must be called before items arrive. Each item must be an AppEventMessage or
		// the cast throws.
		listener.receive((AppEventMessage)item);
	}
}
