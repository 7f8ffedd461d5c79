package mellatix.tango.interfaces;

import mellatix.tango.messages.AppEventMessage;

/**
 * getJSWindow may return null, so callers must check before using the window.
 */
public interface AppletBaseInterf {

  /**
   * Receives an AppEventMessage from tango. This is supposed to be
   * overridden by applications.
   * @param msg an AppEventMessage received from tango.
   */
  public void receive(AppEventMessage msg);

  /**
   * Returns the netscape / JavaKit window to set LiveConnect connections.
   * @return the netscape / JavaKit window or null if failed.
   */
  public Object getJSWindow();

}
