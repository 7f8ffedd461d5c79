/*
 * Checks that closing the server's socket reports CONNBROKEN and finishes and removes the local
 * programs. After a fresh connection, closeConnection logs out with the UID, and a later close
 * reports nothing.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.net.Socket;

import org.junit.Test;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.LogoutMessage;

/** A broken connection, then a deliberate server switch. */
public class ServerConnectionTest extends PluginTestBase {

  @Test
  public void brokenConnectionThenSwitch() throws Exception {
    Socket program = program(8);
    fromServer(Const.STARTED);
    central.close();
    expect("error " + Const.CONNBROKEN);
    // the applications are finished
    assertEquals(-1, program.getInputStream().read());
    expect("remove 8");

    server = connectServer();
    logacc(77);
    ca.closeConnection();
    assertEquals(77, ((LogoutMessage) fromServer(Const.LOGOUT)).getUID());
    central.close();
    expectNothing();
  }
}
