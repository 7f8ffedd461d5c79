/*
 * Stand-in for the central server: accepts local agents, reads each message
 * with the project's Net and sends it with Net to every other connected agent.
 * After an agent's LOGOUT it closes that agent's connection.
 * Start: CentralServerStandIn <port>
 */
package centralserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;
import mellatix.tango.test.Log;

public class CentralServerStandIn implements Runnable {

  private static final Vector agents = new Vector();
  private Net net;

  private CentralServerStandIn(Net net) {
    this.net = net;
  }

  public static void main(String[] args) throws IOException {
    Log.init(2);
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
    Log.out.println("central server stand-in on port " + server.getLocalPort(), 0);
    while (true) {
      CentralServerStandIn agent = new CentralServerStandIn(new Net(server.accept()));
      agents.addElement(agent);
      new Thread(agent).start();
    }
  }

  public void run() {
    try {
      Message m;
      do {
        m = net.receive();
        if (m == null)
          continue;
        Log.out.println("from " + net.getHost() + ": " + Const.toString(m.getType()), 2);
        synchronized (agents) {
          for (int i = 0; i < agents.size(); i++) {
            CentralServerStandIn other = (CentralServerStandIn) agents.elementAt(i);
            if (other != this)
              other.send(m);
          }
        }
      } while (m == null || m.getType() != Const.LOGOUT);
    } catch (IOException e) {
      Log.out.println("agent " + net.getHost() + " gone: " + e, 2);
    }
    agents.removeElement(this);
    net.close();
  }

  private void send(Message m) {
    try {
      net.send(m);
    } catch (IOException e) {
      Log.err.println("cannot send to " + net.getHost() + ": " + e, 2);
    }
  }
}
