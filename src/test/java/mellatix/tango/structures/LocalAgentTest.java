/*
 * Checks the local agent's routing: server frames and an event for CRLAID reach the control
 * applet, and pings are answered. A TLAgentApplication's data travels as EVENTs both ways. Focus,
 * finish and a closed socket each act on a local program.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import mellatix.tango.TAgent;
import mellatix.tango.TDataListener;
import mellatix.tango.TLAgentApplication;
import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.PingMessage;

/** The local agent routes server and application messages. */
public class LocalAgentTest extends PluginTestBase {

  @Test
  public void serverMessagesReachTheControlApplet() throws Exception {
    DataOutputStream out = new DataOutputStream(central.getOutputStream());
    int[] types = {Const.RASK, Const.RANS, Const.JASK, Const.JANS, Const.MASK, Const.MANS,
        Const.SUPD, Const.COMMAND};
    for (int i = 0; i < types.length; i++) {
      out.writeInt(types[i]);
      // Each of these frames has length zero and no data.
      out.writeInt(0);
    }
    // a type the agent does not handle is skipped
    out.writeInt(Const.LOGIN);
    out.writeInt(0);
    out.writeInt(Const.LOGACC);
    out.writeInt(77);
    // An EVENT addressed to CRLAID comes to the control applet as a server message.
    server.send(new EventMessage(Const.CRLAID, new byte[] {1}));
    for (int i = 0; i < types.length; i++)
      expect("server " + types[i]);
    expect("server " + Const.LOGACC);
    expect("server " + Const.EVENT);

    server.send(new PingMessage());
    // The agent answers the server's PING with a PING of its own.
    fromServer(Const.PING);
  }

  @Test(timeout = 20000)
  public void programThroughTLAgentApplication() throws Exception {
    TAgent agent = new TAgent(new TLAgentApplication(
        new String[] {"local", "5", "1", "0", "" + lb.reg.getLocalPort()}));
    fromServer(Const.STARTED);
    expect("add 5 1 0");
    final LinkedBlockingQueue got = new LinkedBlockingQueue();
    agent.addTDataListener(new TDataListener() {
      public void receive(byte[] data) { got.add(new String(data)); }
    });

    agent.send("up".getBytes());
    EventMessage em = (EventMessage) fromServer(Const.EVENT);
    assertEquals(5, em.getAID());
    // agent.send puts -128 before the bytes, so "up" travels as three bytes; incoming data with
    // that prefix reaches the TDataListener without it.
    assertEquals(-128, em.getData()[0]);
    assertEquals("up", new String(em.getData(), 1, 2));

    server.send(new EventMessage(5, new byte[] {-128, 'd', 'o', 'w', 'n'}));
    assertEquals("down", got.poll(5, TimeUnit.SECONDS));

    // the request goes to the control applet, whose answer comes back
    assertTrue(agent.isMaster());
    expect("app 5 30 [1]");
  }

  @Test
  public void focusAndFinish() throws Exception {
    Socket s = program(6);
    fromServer(Const.STARTED);
    assertTrue(ca.appExists(6));
    ca.setFocus(6);
    DataInputStream in = new DataInputStream(s.getInputStream());
    // Focus arrives on the program's socket as a CONTROL frame of length 1 holding the FOCUS byte.
    assertEquals(Const.CONTROL, in.readInt());
    assertEquals(1, in.readInt());
    assertEquals(CAConsts.FOCUS, in.readByte());

    ca.finish(6);
    assertEquals(-1, in.read());
    expect("remove 6");
    assertFalse(ca.appExists(6));
  }

  @Test
  public void brokenApplicationIsRemoved() throws Exception {
    Socket s = program(7);
    fromServer(Const.STARTED);
    s.close();
    expect("remove 7");
  }
}
