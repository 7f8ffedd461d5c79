package mellatix.tango.structures;

import java.awt.Frame;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;

/**
   Implements the application handle to an applet.
*/
public abstract class AppletHandle implements Handle,Runnable{

  private static final String CL="AppletHandle";

  /* close modes: still open, termination requested */
  private static final int closeOpen=Const.NONE;
  /**
   * finish() moves from closeOpen to closeWait once. No shown code moves it back, so termination
   * runs at most once per handle.
   */
  private static final int closeWait=Const.CACLOSED;

  /**
     Underlying application object.
     */
  protected AppletBaseInterf app;
  private int AID;
  private LocalApplications lapps;
  private MessageQueue q;
  private boolean exit;
  private Thread th;
  private int closeMode;
  
  /**
     Initializes the object.
     @param a       applet to be associated with AppletHandle
     @param aid     AID of <I>a</I>
     @param la      Local applications
     */
  public AppletHandle(AppletBaseInterf a,int aid,LocalApplications la){
    app=a;
    AID=aid;
    lapps=la;
    q=new MessageQueue();
    // The thread starts inside this constructor, before any subclass constructor body has run.
    th=new Thread(this,"AppletHandle:"+hashCode());
    exit=false;
    closeMode=closeOpen;
    th.start();}

  /**
     Implements the interface for AppletBaseInterf objects.
     */
  public void sendLAToApp(Message m){
    q.putMessage(m);}

  /**
     Finishes the application.
     Performs apropriate termination routine,
     <I>caTermination</I>.
     @see AppletHandle#caTermination()
     */
  public synchronized void finish(){
    // Repeated finish() calls do nothing after the first.
    if(closeMode==closeOpen){
      Log.out.println("AppletHandle: finishing application:"+AID,2);
      closeMode=closeWait;
      caTermination();
    }
  }


  /**
     Sets the focus to the appropriate window of this application.
     */
  public synchronized void setFocus(){
    if(Const.inNetscape()){
      // In Netscape, getJSWindow() returns a JSObject and focus goes to its top window. Otherwise
      // it returns an AWT Frame.
      JSObject top=(JSObject)((JSObject)app.getJSWindow()).getMember("top");
      if(top==null){
	Log.out.println("AppletHandlesetFocus(): unable to get reference to \"top\"!",2);
	return;}
      top.eval("focus();");
    }else{
      Frame f=(Frame)app.getJSWindow();
      f.requestFocus();
      f.toFront();}}
    
  
  /**
     Implements the interface for AppletBaseInterf objects.
     */
  public void sendAppToOther(AppEventMessage m){
    lapps.sendAppToOther(AID,m);}

  /**
     Implements the interface for AppletBaseInterf objects.
     */
  public void sendAppToOther(int[] aids,AppEventMessage m){
    lapps.sendAppToOther(AID,aids,m);}

  /**
     Removes this application from the LocalApplications structure
     and its associations.
     */
  public synchronized void remove(){
    // Setting exit and then unblocking the queue lets run() leave a blocked getMessage() and fall
    // through to shutdown().
    lapps.terminated(AID);
    exit=true;
    q.unblock();}
  
  /**
     Implements blocking queue,
     provides basic communication with the application.
     */
  public void run(){
    while(!exit){
      Message m=q.getMessage();
      synchronized(this){
	// This re-check runs under the same lock as remove(). A message taken after removal is
	// dropped, not delivered.
	if(!exit){
	  // The queue must hold only AppEventMessage objects. Any other type throws ClassCastException
	  // and ends this thread without shutdown().
	  AppEventMessage aem=(AppEventMessage)m;
	  app.receive(aem);}}}
    shutdown();}

  protected abstract void caTermination();
  
  /**
   * Runs only on the handle's own thread, once the loop has ended. Any later use of the handle's
   * queue or application throws NullPointerException.
   */
  private void shutdown(){
    q.clear();
    q=null;
    app=null;
    lapps=null;
    th=null;}

  public String toString(){
    return new StringBuffer().append(CL).append("[aid=").append(AID).append("]").toString();}
}
