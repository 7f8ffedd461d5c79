package mellatix.tango.interfaces;

import java.applet.Applet;

import mellatix.tango.TLAgentApplet;
import mellatix.tango.TLListener;
import mellatix.tango.TangoException;
import mellatix.tango.consts.CAConsts;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppRequestEventMessage;

/**
 * Base for AWT applets run under tango; subclasses call register() before send(), since agent
 * stays null until then and send() would throw a NullPointerException.
 */
public abstract class AppletBase extends Applet implements TLListener {
  private static final String CL = "AppletBase";

  private TLAgentApplet agent; // the tango agent

  /**
   * Tries to connect to tango via a TLAgentApplet and sets a TLListener.
   * If failed, a RuntimeException is thrown.
   * In case of success, the application sends a CAppRequestEventMessage
   * requesting information about the tango-controlling-application.
   */
  public void register() {
    try {
      // The agent is assigned before the listener is set and before the first send, so send()
      // below has a live agent.
      agent = new TLAgentApplet(this);
      agent.setTLListener(this);
    } catch (TangoException e) {
      throw new RuntimeException(CL+": not in Tango: "+e.getMessage());
    }
    // Asks the controlling application whether this agent runs on master; the answer arrives later
    // through receive().
    send(new CAppRequestEventMessage(new byte[] { CAConsts.ISMASTER }));
  }

  /**
   * Sends any AppEventMessage to tango.
   */
  public void send(AppEventMessage msg) {
    agent.send(msg);
  }

  /**
   * Exits from tango (e.g. when the browser quits)
   * before it destroys the applet.
   */
  public void destroy() {
    // Guards against destroy() on an applet that never registered or whose register() failed.
    if (agent!=null) agent.exit();
    super.destroy();
  }

  /**
   * This is supposed to be overridden by applications.
   */
  public abstract void receive(AppEventMessage msg);

}
