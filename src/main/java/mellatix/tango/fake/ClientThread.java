package mellatix.tango.fake;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.NoSuchElementException;

/**
 * Accepts a new incoming client connection, the first being the master,
 * opens a data stream, and redistributes messages coming in at the
 * data stream to all other client ClientThreads.
 */
class ClientThread extends Thread {

  private static final String CL = "ClientThread";
  private static final String SERVER_CL= "FTS";

  TServerFake server;
  Socket socket;
  private String host;
  private int port;
  DataInputStream inStream;
  DataOutputStream outStream;

  public ClientThread(TServerFake server, Socket socket) throws IOException {
    this.server = server;
    this.socket = socket;
    this.host   = this.socket.getInetAddress().getHostName();
    this.port   = this.socket.getPort();
    inStream    = new DataInputStream (this.socket.getInputStream());
    outStream   = new DataOutputStream(this.socket.getOutputStream());
    System.out.println(SERVER_CL+"."+this+": accepted");
  }

  public void run() {

    // Holding the clients lock makes the master check and assignment atomic, so two new
    // connections cannot both become master.
    synchronized (server.clients) {
      // first thread makes TLAgent sending the master message
      try {
        DataOutputStream os = outStream;
        if (server.master==null) {
          System.out.println(SERVER_CL+"."+this+": becomes master");
          os.writeByte(TServerFake.MASTER);
          os.flush();
          server.master = this;
        } else {
          System.out.println(SERVER_CL+"."+this+": becomes slave");
          os.writeByte(TServerFake.SLAVE);
          os.flush();
        }
      } catch (IOException e) {
        System.err.println(SERVER_CL+"."+this+": disconnecting "+this);
        // A thread that fails its first write leaves the list, is closed and never enters the main
        // loop.
        server.clients.removeElement(this);
        disconnect();
        return;
      }
    }

    // main loop
    while(true) {
      // read the next message
      byte[] data = null;
      int len = 0;
      try {
        len = inStream.readInt();
        // A negative length would make the byte array size invalid and means the framing has lost
        // step.
        if (len < 0) {
          // the stream is out of step, the connection is unusable
          throw new EOFException("invalid message length "+len);
        }
        data = readData(inStream, len);
      } catch (IOException e) {
        // the client has left, or its connection failed (e.g. was reset)
        System.err.println(SERVER_CL+"."+this+": disconnecting");
        // Removal and master handover happen under the same lock as broadcasting, so no broadcast
        // sees a half-updated list.
        synchronized (server.clients) {
          // remove this client from the list of clients
          server.clients.removeElement(this);
          // hand over master status in case
          if (this==server.master) {
            // look for the next thread
            findMaster();
          }
        }
        disconnect();
        return;
      }

      // send the message to every client
      synchronized (server.clients) {

        boolean clientBroken = false;

        // Size is re-read each pass because failed clients are removed inside the loop.
        for (int i=0; i<server.clients.size(); i++) {
          ClientThread client = (ClientThread) server.clients.elementAt(i);
          // don't send the message to oneself
          if (client!=this) {
            try {
              DataOutputStream os = client.outStream;
              // Frame: DATA byte, four-byte length, then payload, which TLAgentFakeReceiver reads
              // in that order.
              os.writeByte(TServerFake.DATA);
              os.writeInt(len);
              os.write(data);
              os.flush();
            } catch (IOException e) {
              System.err.println(SERVER_CL+"."+this+": disconnecting "+client);
              // remove crashed client
              client.disconnect();
              server.clients.removeElement(client);
              if (client==server.master) {
                clientBroken = true;
              }
              // Step back so the element that moved into slot i after removal is not skipped.
              i--;
            }
          }
        }

        // send a master message in case the master has been removed
        if (clientBroken) {
          findMaster();
        }

      }
    }
  }

  private static byte[] readData(DataInputStream in, int len) throws IOException {
    // Reading in chunks of at most 8192 bytes means a huge claimed length does not allocate it all
    // up front; a zero length gives an empty array.
    byte[] chunk = new byte[Math.min(len, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
    int remaining = len;
    while (remaining > 0) {
      // read may return fewer bytes than asked, so the loop continues until the full length
      // arrives.
      int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) throw new EOFException();
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Must be called holding the clients lock; it promotes the first remaining client and recurses
   * past any that fail, ending with master null when none remain.
   */
  private void findMaster() {
    try {
      ClientThread newMaster = (ClientThread) server.clients.firstElement();
      try {
        System.out.println(SERVER_CL+"."+newMaster+": becomes master");
        DataOutputStream os = newMaster.outStream;
        os.writeByte(TServerFake.MASTER);
        os.flush();
        server.master = newMaster;
      } catch (IOException e) {
        System.err.println(SERVER_CL+"."+this+": disconnecting "+newMaster);
        newMaster.disconnect();
        server.clients.removeElement(newMaster);
        findMaster();
      }
    } catch (NoSuchElementException e) {
      // can't be master if no client connected
      server.master = null;
    }
  }

  public void disconnect() {
    try {
      inStream.close();
      outStream.close();
      socket.close();
    } catch (IOException e) {}
    // Thread.stop also ends the calling thread when a client stops itself.
    stop();
  }

  public String toString() {
    return "["+host+":"+port+"]";
  }

  public static String socketToString(Socket s) {
    return "["+s.getInetAddress().getHostName()+":"+s.getPort()+"]";
  }

}
