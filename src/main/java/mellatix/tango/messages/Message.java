package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message between the local agent, its applications and the server.
 * send() writes the type first, then the body that the class's stream
 * constructor reads (see Net.receive).
 */
public abstract class Message {
  protected int type;

  public int getType() { return type; }

  public abstract void send(DataOutputStream out) throws IOException;

  /** reads a byte array written by writeBytes: an int length, then the bytes */
  static byte[] readBytes(DataInputStream in) throws IOException {
    // A negative length throws NegativeArraySizeException. readFully throws EOFException if the
    // stream ends early.
    byte[] b = new byte[in.readInt()];
    in.readFully(b);
    return b;
  }

  static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
    // Example: three bytes go out as a 4-byte length of 3 followed by the bytes, seven bytes in
    // all. There is no flush here; each message's send flushes at its end.
    out.writeInt(b.length);
    out.write(b);
  }
}
