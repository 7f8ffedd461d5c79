/*
 * Carries a typed byte payload for applications and moves it over data streams in one frame
 * layout: an int type, an int length, then that many bytes. The public constructor copies the
 * caller's array, the stream constructor reads one frame, and send writes the same layout back
 * out.
 */
package mellatix.tango.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import mellatix.tango.consts.Const;

public class AppEventMessage extends Message {
  private static final String CL = "AppEventMessage";
  private byte data[];
  private int len;

  public AppEventMessage(int type,byte data[]) {
    this.type = type;
    len = data.length;
    this.data = new byte[len];
    for(int i=0; i<len; i++) {
      this.data[i] = data[i];
    }
  }
    
  AppEventMessage(DataInputStream in) throws IOException {
    type = in.readInt();
    // DATA, CONTROL and PING frames share the same length-prefixed body; any other type gets no
    // payload and is marked UNDEFINED.
    if ((type==Const.DATA)||(type==Const.CONTROL)) {
      len = in.readInt();
      data = readData(in,len);
    } else
      if (type==Const.PING) {
        len = in.readInt();
        data = readData(in,len);
      } else {
        System.err.println(CL+".AppEventMessage(): type="+
            type+" not supported!: creating null message");
        type = Const.UNDEFINED; len = 0; data = null;
      }
  }

  private static byte[] readData(DataInputStream in, int len)
      throws IOException {
    if (len < 0) {
      throw new IOException(CL+": invalid length "+len);
    }
    // Reads in pieces of at most 8192 bytes, so memory grows with the bytes actually received
    // rather than the declared length; for example, len 20000 takes at least three reads (8192,
    // 8192, 3616).
    int chunkSize = Math.min(len, 8192);
    ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
    byte chunk[] = new byte[chunkSize];
    int remaining = len;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) {
        throw new EOFException();
      }
      buf.write(chunk, 0, n);
      remaining -= n;
    }
    return buf.toByteArray();
  }

  public void send(DataOutputStream out) throws IOException {
    out.writeInt(type);
    out.writeInt(len);
    out.write(data,0,len);
    out.flush();
  }

  public int getLen() { return len; }
  public byte[] getData() { return data; }

  public String toString() {
    return CL+"@"+hashCode()+"["+Const.toString(type)+",byte["+len+"]]";
  }
}
