/*
 * Registers an AppletBase subclass, then a JAppletBase subclass. For each one it checks the add
 * event from its page window name and that a master request reaches the control applet. It then
 * checks that the automatic answer reaches the applet's receive and that destroy removes the
 * applet.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBase;
import mellatix.tango.interfaces.JAppletBase;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;

/** AppletBase and JAppletBase (applets: they need a display). */
public class AppletBaseTest extends PluginTestBase {

  static final LinkedBlockingQueue got = new LinkedBlockingQueue();

  public static class Plain extends AppletBase {
    public void receive(AppEventMessage m) { got.add(m); }
  }

  public static class Swing extends JAppletBase {
    public void receive(AppEventMessage m) { got.add(m); }
  }

  static void registerAndDestroy(Applet applet, int aid) throws Exception {
    // The window name carries the aid, session and rights that the expected add line repeats, and
    // open maps the applet to this window, so it must run before register.
    JSObject.open("var name = 'win" + aid + "_1_0'; var top = this;", applet);
    if (applet instanceof AppletBase)
      ((AppletBase) applet).register();
    else
      ((JAppletBase) applet).register();
    fromServer(Const.STARTED);
    expect("add " + aid + " 1 0");
    expect("app " + aid + " 30 [1]");
    assertTrue(((CAppAnswerEventMessage) got.poll(5, TimeUnit.SECONDS)).isMaster());
    applet.destroy();
    expect("remove " + aid);
  }

  @Test
  public void applets() throws Exception {
    registerAndDestroy(new Plain(), 20);
    registerAndDestroy(new Swing(), 21);
  }
}
