package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Test;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.LogoutMessage;

/** Job 5: the host destroys the plug-in. */
public class DestroyTest extends PluginTestBase {

  @Test
  public void destroyLogsOutAndFinishes() throws Exception {
    Socket program = program(11);
    fromServer(Const.STARTED);
    DataOutputStream out = new DataOutputStream(central.getOutputStream());
    out.writeInt(Const.LOGACC);
    out.writeInt(31);
    expect("server " + Const.LOGACC);
    lb.destroy();
    assertEquals(31, ((LogoutMessage) fromServer(Const.LOGOUT)).getUID());
    expect("quit");
    assertEquals(-1, program.getInputStream().read());
  }
}
