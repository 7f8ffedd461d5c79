/*
 * Reads the server's stream on its own thread. Each message starts with a command byte: DATA is
 * followed by a length int and that many bytes, which go to the agent's receive, while MASTER and
 * SLAVE switch the agent's master status. Other command bytes are skipped without reading more,
 * and any read failure ends the loop.
 */
package mellatix.tango.fake;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Listens for incoming messages on the socket stream, sends these messages
 * to the lowerlevel TLListener.
 */
class TLAgentFakeReceiver extends Thread {

  private static final String CL = "TLAgentFakeReceiver";

  DataInputStream inStream;
  TLAgentFake client;

  public TLAgentFakeReceiver(DataInputStream is, TLAgentFake client) {
    this.inStream = is;
    this.client = client;
  }

  public void run() {
    while(true) {
      byte command = 0;
      byte[] buf = null;
      int len = 0;
      try {
        command = inStream.readByte();
        if (command==TServerFake.DATA) {
          len = inStream.readInt();
          // A negative length cannot be read, so it is raised as an I/O failure and ends the
          // thread.
          if (len < 0) {
            throw new IOException("invalid message length "+len);
          }
          buf = readData(inStream, len);
          client.receive(buf);
        } else if (command==TServerFake.MASTER) {
          client.setMaster(true);
        } else if (command==TServerFake.SLAVE) {
          System.out.println(CL+": < SLAVE");
          client.setMaster(false);
        }
      } catch (EOFException e) {
        System.err.println(CL+": Server disconnected!");
        return;
      } catch (IOException e) {
        System.err.println(CL+": "+e);
        return;
      }
    }
  }

  private static byte[] readData(DataInputStream in, int len) throws IOException {
    // Reads in chunks of at most 8192 bytes, so a large claimed length is not allocated at once;
    // len 20000 takes reads of 8192, 8192 and 3616 bytes or more, and len 0 gives an empty array.
    byte[] chunk = new byte[Math.min(len, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
    int remaining = len;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) throw new EOFException();
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  public String toString() {
    return CL+"[]";  
  }
}
