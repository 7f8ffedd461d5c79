/*
 * Tests the relay server over real sockets on an ephemeral port. The first client gets MASTER and
 * later ones get SLAVE. A length-prefixed block from one client reaches the others as DATA, but
 * not its sender. The master role passes on when the master closes or resets its connection.
 * Clients beyond MAX_CLIENTS get end of stream, and a non-numeric port argument exits with status
 * 2 and a usage message. The start, port and clients helpers also serve other tests.
 */
package mellatix.tango.fake;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;

import org.junit.Test;

/** The development relay server. */
public class TServerFakeTest {

  /**
   * Port 0 lets the system pick a free port. The server loop runs on a daemon thread so it never
   * keeps the JVM alive, and any exception ends that thread silently.
   */
  public static TServerFake start() throws Exception {
    final TServerFake server = new TServerFake(0);
    Thread t = new Thread() {
      public void run() {
        try { server.run(); } catch (Exception e) { }
      }
    };
    t.setDaemon(true);
    t.start();
    return server;
  }

  public static int port(TServerFake server) {
    return server.server.getLocalPort();
  }

  public static int clients(TServerFake server) {
    return server.clients.size();
  }

  private static Socket connect(TServerFake server) throws Exception {
    Socket s = new Socket("localhost", server.server.getLocalPort());
    // The five-second read timeout turns a missing reply into a SocketTimeoutException instead of
    // a hanging test.
    s.setSoTimeout(5000);
    return s;
  }

  @Test
  public void relaysDataAndHandsOnTheMaster() throws Exception {
    TServerFake server = start();
    Socket first = connect(server);
    assertEquals(TServerFake.MASTER, new DataInputStream(first.getInputStream()).readByte());
    Socket second = connect(server);
    DataInputStream in2 = new DataInputStream(second.getInputStream());
    assertEquals(TServerFake.SLAVE, in2.readByte());
    Socket third = connect(server);
    DataInputStream in3 = new DataInputStream(third.getInputStream());
    assertEquals(TServerFake.SLAVE, in3.readByte());

    DataOutputStream out1 = new DataOutputStream(first.getOutputStream());
    out1.writeInt(3);
    out1.write(new byte[] {1, 2, 3});
    for (DataInputStream in : new DataInputStream[] {in2, in3}) {
      assertEquals(TServerFake.DATA, in.readByte());
      assertEquals(3, in.readInt());
      byte[] data = new byte[3];
      in.readFully(data);
      assertArrayEquals(new byte[] {1, 2, 3}, data);
    }
    // the sender does not get its own data back
    first.setSoTimeout(300);
    // Any byte, or end of stream, within 300 ms reaches fail; only a timeout passes.
    try {
      first.getInputStream().read();
      fail("data came back to its sender");
    } catch (java.net.SocketTimeoutException expected) { }

    first.close();
    assertEquals(TServerFake.MASTER, in2.readByte());
    // the third client got no message from the master change
    new DataOutputStream(second.getOutputStream()).writeInt(0);
    assertEquals(TServerFake.DATA, in3.readByte());
    assertEquals(0, in3.readInt());
    // a master whose connection is reset leaves too
    second.setSoLinger(true, 0);
    second.close();
    assertEquals(TServerFake.MASTER, in3.readByte());
  }

  @Test
  public void refusesClientsPastTen() throws Exception {
    TServerFake server = start();
    Socket[] clients = new Socket[TServerFake.MAX_CLIENTS];
    for (int i = 0; i < clients.length; i++) {
      clients[i] = connect(server);
      // Reads each client's first byte, its role, so every connection has been accepted and
      // answered before the extra one is tried.
      clients[i].getInputStream().read();
    }
    Socket refused = connect(server);
    assertEquals(-1, refused.getInputStream().read());
  }

  @Test
  public void nonNumericPortPrintsUsage() throws Exception {
    Process p = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"),
        TServerFake.class.getName(), "port").redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(2, p.waitFor());
    assertTrue(out, out.contains("Usage"));
  }
}
