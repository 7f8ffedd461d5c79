/*
 * Checks that startApplication and startApplet reach the pure-Java container, with the applet
 * window named win<aid>_<sid>_<rights>. It also checks that appExists knows only registered aids
 * and that logout quits the container and closes the local program.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.net.Socket;

import org.junit.Test;

import mellatix.tango.consts.Const;

/** The control applet's starts reach the pure-Java container; logout ends all. */
public class LogoutTest extends PluginTestBase {

  @Test
  public void startsThenLogout() throws Exception {
    ca.startApplication("Chat", 5, 2, 9);
    expect("application Chat 5 2 9");
    ca.startApplet("http://host/chat.html", 5, 2, 9, "200", "300", "10", "20");
    expect("applet http://host/chat.html win5_2_9");

    Socket program = program(9);
    fromServer(Const.STARTED);
    assertTrue(ca.appExists(9));
    assertFalse(ca.appExists(10));
    ca.logout();
    expect("quit");
    assertEquals(-1, program.getInputStream().read());
  }
}
