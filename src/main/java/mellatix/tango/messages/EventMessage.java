/*
 * Carries one application's data as an EVENT message: send writes the type, the AID, then the data
 * as an int length followed by its bytes, and the stream constructor reads the same fields in that
 * order once the type has been read.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * EVENT: data of the application with the given AID.
 */
public class EventMessage extends Message {
  private int aid;
  private byte[] data;

  public EventMessage(int aid, byte[] data) {
    type = Const.EVENT;
    this.aid = aid;
    this.data = data;
  }

  public EventMessage(DataInputStream in) throws IOException {
    this(in.readInt(), readBytes(in));
  }

  public int getAID() { return aid; }
  public byte[] getData() { return data; }

  public void send(DataOutputStream out) throws IOException {
    out.writeInt(type);
    out.writeInt(aid);
    writeBytes(out, data);
    out.flush();
  }
}
