/*
 * Checks that main prints the version. It then runs agents over a TServerFake started in process,
 * covering master assignment and handover, user and participant names, per-channel and default
 * data listeners, and the server's client count after both agents exit. A stub TLAgent covers
 * selective send, and a closed port covers the constructor's exception.
 */
package mellatix.tango;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import mellatix.tango.fake.TLAgentFake;
import mellatix.tango.fake.TServerFakeTest;
import mellatix.tango.fake.TServerFake;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;

/** The version, and a session of two agents over the development server. */
public class TAgentTest {

  /**
   * Records each callback as a string in a blocking queue, so the test thread can wait for events.
   * next waits up to five seconds. none waits 300 ms and is used where no event may arrive; it
   * then returns null.
   */
  static class Recorder implements TDataListener, TControlListener {
    LinkedBlockingQueue events = new LinkedBlockingQueue();
    public void receive(byte[] data) { events.add(new String(data)); }
    public void masterChanged(boolean master, String name) { events.add("master " + master + " " + name); }
    public void participantJoined(String name) { events.add("joined " + name); }
    public void participantLeft(String name) { events.add("left " + name); }
    Object next() throws InterruptedException { return events.poll(5, TimeUnit.SECONDS); }
    Object none() throws InterruptedException { return events.poll(300, TimeUnit.MILLISECONDS); }
  }

  @Test
  public void mainPrintsTheVersion() {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.out is restored in finally, so a failure does not leave later tests printing into the
    // buffer.
    System.setOut(new PrintStream(buf, true));
    try {
      TAgent.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    assertEquals(TAgent.getVersion(), buf.toString().trim());
    assertEquals("2.0.0.9", TAgent.getVersion());
  }

  @Test
  public void sessionOverTheDevelopmentServer() throws Exception {
    TServerFake server = TServerFakeTest.start();
    int port = TServerFakeTest.port(server);
    TAgent a = new TAgent(new TLAgentFake("localhost", port));
    // the server's MASTER may come after the first answer
    for (int i = 0; i < 50 && !a.isMaster(); i++)
      Thread.sleep(100);
    assertTrue(a.isMaster());
    TAgent b = new TAgent(new TLAgentFake("localhost", port));
    assertFalse(b.isMaster());
    assertEquals("ben", a.getUserName());
    assertEquals("ben", a.getMasterName());
    assertEquals("jerry", b.getMasterName());
    assertArrayEquals(new String[] {"ben", "jerry"}, b.getParticipantNames());

    // an agent made master by its user, then made slave by the server, names another master
    TAgent c = new TAgent(new TLAgentFake("carl", true, "localhost", port));
    for (int i = 0; i < 50 && c.isMaster(); i++)
      Thread.sleep(100);
    assertFalse(c.isMaster());
    assertFalse("carl".equals(c.getMasterName()));
    c.exit();

    // The test expects channel-5 data only at the channel-5 listener and default-channel data at
    // the plain listener. The channel-6 queue must stay empty.
    Recorder five = new Recorder(), six = new Recorder(), plain = new Recorder();
    b.addTDataListener(5, five);
    b.addTDataListener(6, six);
    b.addTDataListener(plain);
    b.addTControlListener(plain);
    a.send(5, "on five".getBytes());
    a.send("plain".getBytes());
    assertEquals("on five", five.next());
    assertEquals("plain", plain.next());
    assertNull(six.none());

    b.removeTDataListener(five);
    a.send(5, "gone".getBytes());
    assertNull(five.none());

    // the master leaves: the other agent becomes master
    a.exit();
    assertEquals("master true ben", plain.next());

    b.exit();
    // Polls for up to about five seconds until the server has dropped both connections.
    for (int i = 0; i < 50 && TServerFakeTest.clients(server) > 0; i++)
      Thread.sleep(100);
    assertEquals(0, TServerFakeTest.clients(server));
  }

  @Test
  public void selectiveSendWhileTheParticipantsChange() {
    final int[][] sentTo = new int[1][];
    // Stub TLAgent that keeps the recipients of a selective send. Its send(AppEventMessage)
    // answers synchronously through the listener, on the caller's thread.
    TAgent agent = new TAgent(new TLAgent() {
      TLListener listener;
      boolean changed;
      public int getSessionId() { return 1; }
      public void setTLListener(TLListener l) { listener = l; }
      public void exit() { }
      public void send(int[] to, AppEventMessage m) { sentTo[0] = to; }
      // the uids are answered at once; the first time a new participant list follows them
      public void send(AppEventMessage m) {
        listener.receive(new CAppAnswerEventMessage(new byte[] {125, 0, 0, 0, 42, 0, 2, 'j', 'o'}));
        if (!changed)
          listener.receive(new CAppAnswerEventMessage(new byte[] {5, 2, 'j', 'o'}));
        changed = true;
      }
    });
    // The assertion expects the uid from the answer to be used, even though a participant change
    // arrives during the lookup.
    agent.selectiveSend(new String[] {"jo"}, new byte[] {9});
    assertArrayEquals(new int[] {42}, sentTo[0]);
    agent.exit();
  }

  @Test(expected = TangoException.class)
  public void unreachableServerThrows() throws Exception {
    java.net.ServerSocket s = new java.net.ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    // The port was just closed, so the connection is refused and the constructor must throw
    // TangoException.
    new TLAgentFake("localhost", port);
  }
}
