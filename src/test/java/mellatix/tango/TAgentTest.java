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

/** Jobs 2 and 3: the version, and a session of two agents over the development server. */
public class TAgentTest {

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
    for (int i = 0; i < 50 && TServerFakeTest.clients(server) > 0; i++)
      Thread.sleep(100);
    assertEquals(0, TServerFakeTest.clients(server));
  }

  @Test(expected = TangoException.class)
  public void unreachableServerThrows() throws Exception {
    java.net.ServerSocket s = new java.net.ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    new TLAgentFake("localhost", port);
  }
}
