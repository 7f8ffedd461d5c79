/*
 * Wraps one socket as data streams for exchanging AppEventMessage frames, and for reading a bare
 * int. A failure while setting up the streams or in getData ends the process instead of returning
 * an error.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import mellatix.tango.test.Log;

public class AppNet  {
  private static final String CL = "AppNet";
  Socket socket;
  DataInputStream in;
  DataOutputStream out;

  public AppNet(Socket socket) {
    this.socket = socket;
    try {
      in = new DataInputStream(this.socket.getInputStream());
      out = new DataOutputStream(this.socket.getOutputStream());
    } catch (Exception e) {
      Log.err.println(CL+".AppNet(): "+e, 2);
      System.exit(1);
    }
  }

  /** The writer thread and its pinger share this stream, so whole frames are written one at a time. */
  public synchronized void send(Message msg) throws IOException {
    msg.send(out);
  }

  public AppEventMessage receive() throws IOException {
    // The AppEventMessage stream constructor reads the type int itself, so nothing is read here
    // first.
    return new AppEventMessage(in);
  }

  public int getData() {
    int data = 0;
    try {
      data = in.readInt();
    } catch (Exception e) {
      Log.err.println(CL+".getData(): "+e, 2);
      System.exit(1);
    }
    return data;
  }

  public void close() {
    try {
      // Flushing first pushes any buffered frame bytes out before the streams and socket are
      // closed; a failure here is only logged.
      out.flush();
      out.close();
      in.close();
      socket.close();
    } catch (IOException e) {
      Log.err.println(CL+".close(): ignoring exception: "+e, 2);
    }
  }

  public String toString() {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append(CL).append("[");
    sbuf.append("socket=").append(socket);
    sbuf.append("]");
    return sbuf.toString();
  }
}
