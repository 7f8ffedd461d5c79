package mellatix.tango.structures;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.test.Log;

/**
   Implements the application handle to an applet (a JavaScript-accessible
   applet).
*/
public class FrameAppletHandle extends AppletHandle{

  private static final String CL="FrameAppletHandle";

  /**
     The address of the page to jump to on termination.
     */
  private String terminateURL;

  /**
     Initializes the object.
     @param a           applet to be associated with AppletHandle
     @param aid         AID of <I>a</I>
     @param la          Local applications
     @param termURL     Termination URL
     */
  public FrameAppletHandle(AppletBaseInterf a,int aid,
			   LocalApplications la,String termURL){
    super(a,aid,la);
    terminateURL=termURL;}

  /**
   * The applet's own window is reopened under its current name, so the termination page replaces
   * the applet instead of opening a new window. If the window is missing, nothing happens and the
   * handle stays in closeWait, so finish() never retries.
   */
  protected void caTermination(){
    String window;
    JSObject wholeFrame=(JSObject)app.getJSWindow();
    if(wholeFrame==null){
      Log.out.println("FrameAppletHandle.caTermination(): unable to get reference to window!",2);
      return;}
    window=(String)wholeFrame.getMember("name");
    Object[] args=new Object[3];
    args[0]=terminateURL;
    args[1]=window;
    args[2]=null;
    Log.out.println("FrameAppletHandle "+"ARGS: "+args[0]+" "+args[1],2);
    wholeFrame.call("open",args);}

}
