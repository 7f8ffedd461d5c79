package mellatix.tango.structures;

import mellatix.tango.messages.Message;

/**
   The handle through which LocalApplications reaches an application.
   @see mellatix.tango.structures.LocalApplications
*/
public interface Handle{

  /**
     Passes the message to the application.
     */
  public void sendLAToApp(Message m);

  /**
     Finishes the application.
     */
  public void finish();

  /**
     Sets the focus to the application's window.
     */
  public void setFocus();
}
