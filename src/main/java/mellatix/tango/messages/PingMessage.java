package mellatix.tango.messages;

import java.io.DataOutputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * PING: the server asks whether the agent is alive; has no body.
 */
public class PingMessage extends Message {

  public PingMessage() {
    type = Const.PING;
  }

  public void send(DataOutputStream out) throws IOException {
    // Only the type int is written, four bytes in all.
    out.writeInt(type);
    out.flush();
  }
}
