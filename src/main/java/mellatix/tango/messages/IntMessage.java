package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message whose body is a single int (LOGACC and LOGOUT: the UID).
 */
abstract class IntMessage extends Message {
  private int value;

  IntMessage(int type, int value) {
    this.type = type;
    this.value = value;
  }

  IntMessage(int type, DataInputStream in) throws IOException {
    // Reads only the single int that follows the type.
    this(type, in.readInt());
  }

  public int getUID() { return value; }

  /**
   * Eight bytes in all: the type int, then the value int.
   */
  public void send(DataOutputStream out) throws IOException {
    out.writeInt(type);
    out.writeInt(value);
    out.flush();
  }
}
