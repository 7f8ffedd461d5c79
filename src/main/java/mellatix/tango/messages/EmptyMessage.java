package mellatix.tango.messages;

import java.io.DataOutputStream;

import mellatix.tango.consts.Const;

/**
 * Marker queued to wake a thread blocked on a MessageQueue; sends nothing.
 */
public class EmptyMessage extends Message {

  public EmptyMessage() {
    // UNDEFINED, since this is never sent as a real message.
    type = Const.UNDEFINED;
  }

  /**
   * Writes nothing, so queuing it never puts bytes on a stream.
   */
  public void send(DataOutputStream out) {
  }
}
