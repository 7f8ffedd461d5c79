package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A server message that the local agent only hands to the control applet:
 * its body is an int length, then that many bytes.
 */
public abstract class OpaqueMessage extends Message {
  private byte[] body;

  OpaqueMessage(int type, DataInputStream in) throws IOException {
    this.type = type;
    // The body is kept as read, so send writes back exactly type, length and bytes.
    body = readBytes(in);
  }

  public void send(DataOutputStream out) throws IOException {
    out.writeInt(type);
    writeBytes(out, body);
    out.flush();
  }
}
