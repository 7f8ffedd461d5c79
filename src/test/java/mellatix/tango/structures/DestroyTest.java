/*
 * Checks that destroying the LocalBase logs out the accepted UID, tells the container to quit and
 * closes the local program's socket. It also checks that a Registrar with port 0 can still be
 * ended.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.net.Socket;

import org.junit.Test;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.LogoutMessage;

/** The host destroys the plug-in. */
public class DestroyTest extends PluginTestBase {

  @Test
  public void destroyLogsOutAndFinishes() throws Exception {
    Socket program = program(11);
    fromServer(Const.STARTED);
    logacc(31);
    lb.destroy();
    assertEquals(31, ((LogoutMessage) fromServer(Const.LOGOUT)).getUID());
    expect("quit");
    assertEquals(-1, program.getInputStream().read());
  }

  @Test
  public void registrarWithoutALocalPortEnds() {
    // no accept thread was ever started
    new Registrar(0, null, null).end();
  }
}
