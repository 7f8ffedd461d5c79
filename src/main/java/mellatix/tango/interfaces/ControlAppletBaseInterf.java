package mellatix.tango.interfaces;

import mellatix.tango.messages.Message;

/**
 * appId is the key tying addApplication, removeApplication and receiveApp together, so one
 * application keeps the same id across these calls. error() reports the death of the controlling
 * TLServer, not of a single application.
 */
public interface ControlAppletBaseInterf {

  /**
   * Adds the application with the specified details to the GUI.
   * This method is used to add running applications.
   * @param appId defines the id used internally to address the application.
   * @param appType defines the type of the application.
   * @param appVersion defines the version of the application.
   */
  public void addApplication(int appId, int appType, int appVersion);

  /**
   * Removes the application from the GUI.
   */
  public void removeApplication(int appId);

  /**
   * Forwards a server message from the controlling TLServer.
   */
  public void receiveServer(Message msg);

  /**
   * Forwards an application message from the application identified by its id.
   */
  public void receiveApp(int appId, Message msg);

  /**
   * Is called if the controlling TLServer dies.
   */
  public void error(int errcode);

  /**
   * Returns a JSWindow.
   * @return the netscape / JavaKit window or null if failed.
   */
  public Object getJSWindow();

  /**
   * Returns the HTML representation for an application whose details are 
   * given by appName.
   * @param appName represents the details of the application, such as type
   *                and version.
   */
  public String getDefaultContent(String appName);

}
