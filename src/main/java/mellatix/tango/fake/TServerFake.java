package mellatix.tango.fake;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * TLAgentServer server for during development when we don't have
 * a real TLAgentServer e.g. on our local computers.
 * 
 * Java implementation of a TLAgentServer. Instances of this class can be used 
 * for an application that communicates over the network using the conference 
 * agent. This implementation only handles DATA/MASTER/SLAVE messages and neither
 * communicates with a conference agent, nor with an service.
 *
 * To run this server:
 *
 * java TServerFake <port>
 */
public class TServerFake {

  private static final String CL = "TServerFake";
  private static final String SERVER_CL= "FTS";

  ServerSocket server;
  /**
   * Clients beyond this number are accepted on the socket and then closed immediately.
   */
  static final int MAX_CLIENTS = 10;
  /**
   * Also used as the lock that guards clients and master across all ClientThreads.
   */
  Vector clients = new Vector(MAX_CLIENTS, 1);
  ClientThread master;

  // message types
  public static final byte DATA   = 17;
  public static final byte MASTER = 18;
  public static final byte SLAVE  = 19;

  public TServerFake(int port) throws IOException {
    server = new ServerSocket(port);
    // Reads back the bound port, so a port of 0 reports the port actually assigned.
    port = server.getLocalPort();
    System.out.println(SERVER_CL+": started on port "+port);
  }

  public void run() throws IOException {
    // wait for incoming clients
    while (true) {
      // get new AppClient
      Socket client = server.accept();

      if (clients.size()>=MAX_CLIENTS) {
        System.err.println(SERVER_CL+": rejecting client "+
          ClientThread.socketToString(client));
        client.close();
        continue;
      }

      // start a new ClientThread to handle this client
      ClientThread thread = new ClientThread(this, client);
      // give the client thread a higher priority than the accepting thread
      thread.setPriority(Thread.currentThread().getPriority()+1);

      // only start the client thread after prios are set and the client is
      // added to the queue (otherwise syncronization isn't working properly)
      synchronized (clients) {
        // The new thread blocks on the clients lock held here until it has been added, so its
        // master check sees itself in the list.
        thread.start();
        clients.addElement(thread);
      }
    }
  }

  public String toString() {
    return CL+"[#="+clients.size()+"]";
  }


  /** main: expects the port as the only argument. */
  public static void main(String[] args) {
    int port = -1;
    try {
      // A missing or non-numeric argument prints the usage.
      port = Integer.valueOf(args[0]).intValue();
    } catch (RuntimeException e) {
      System.err.println(CL+".main(): Usage: main(port)");
      System.exit(2);
    }
    TServerFake server = null;
    try {
      server = new TServerFake(port);
    } catch (IOException e) {
      System.err.println(CL+".main(): Cannot start server at port "+port+
        ": "+e);
      System.exit(1);
    }
    try {
      server.run();
    } catch (IOException e) {
      System.err.println(CL+".main(): I/O error: "+e);
      System.exit(1);
    }
  }
}
