package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * STARTED: the application with the AID has been started on the page PID.
 */
public class StartedMessage extends Message {
  private int aid;
  private int pid;

  public StartedMessage(int aid, int pid) {
    type = Const.STARTED;
    this.aid = aid;
    this.pid = pid;
  }

  public StartedMessage(DataInputStream in) throws IOException {
    // Arguments are evaluated left to right, so the AID is read before the PID, matching send.
    this(in.readInt(), in.readInt());
  }

  public void send(DataOutputStream out) throws IOException {
    out.writeInt(type);
    out.writeInt(aid);
    out.writeInt(pid);
    out.flush();
  }
}
