/*
 * Carries application data addressed to a list of participants: send writes the type, the AID, the
 * array's count followed by its ints, then the length-prefixed data, and the stream constructor
 * reads these fields in the same order once the type has been read.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * GROUP_EVENT: data of the application with the given AID for the
 * participants with the given UIDs.
 */
public class GroupEventMessage extends Message {
  private int aid;
  private int[] aids;
  private byte[] data;

  public GroupEventMessage(int aid, int[] aids, byte[] data) {
    type = Const.GROUP_EVENT;
    this.aid = aid;
    this.aids = aids;
    this.data = data;
  }

  public GroupEventMessage(DataInputStream in) throws IOException {
    this(in.readInt(), readInts(in), readBytes(in));
  }

  /**
   * Reads an int count, then that many ints; a count of zero gives an empty array, and a negative
   * count throws NegativeArraySizeException.
   */
  private static int[] readInts(DataInputStream in) throws IOException {
    int[] a = new int[in.readInt()];
    for (int i = 0; i < a.length; i++)
      a[i] = in.readInt();
    return a;
  }

  public void send(DataOutputStream out) throws IOException {
    out.writeInt(type);
    out.writeInt(aid);
    out.writeInt(aids.length);
    for (int i = 0; i < aids.length; i++)
      out.writeInt(aids[i]);
    writeBytes(out, data);
    out.flush();
  }
}
