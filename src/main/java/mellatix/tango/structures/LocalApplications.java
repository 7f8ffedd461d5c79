package mellatix.tango.structures;

import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.GroupEventMessage;
import mellatix.tango.test.Log;

/**
   Handles the lists and operations on applications.
*/
public class LocalApplications implements Runnable{

  private static final String CL="LocalApplications";
  
  private ControlApplication ca;
  private CentralServer cs;
  /**
   * Keys are Integer AIDs and values are Handle objects.
   */
  private Hashtable HandleTable;
  
  /**
     Initializes the object.
     */
  public LocalApplications(){
    HandleTable=new Hashtable();}

  /**
     Initializes the associations.
     @param c       Control Application
     @param s       Central Server
     */
  public void initAssociations(ControlApplication c,
			       CentralServer s){
    ca=c;
    cs=s;}

  /**
     Adds aid to the application list.
     Adds aid to the session (adds the application <I>aid</I> to the list of active
     applications, so that it can be referenced by future messages)
     If the application was already added the method has no effect.
     @param h       Handle to application's applet
     @param aid     AID of application to be added
     @param sid     SID of application to be added
     @see mellatix.tango.structures.AppletHandle
     @see mellatix.tango.structures.FrameAppletHandle
     */
  public synchronized void addApplication(Handle h,int aid,int sid){
    // AID 0 is never accepted into the table.
    if(aid==0){
      Log.err.println(new StringBuffer().
		      append("LocalApplications.addApplication():").
		      append(" invalid aid!").toString(),2);
      return;}
    Integer i=new Integer(aid);
    if(HandleTable.containsKey(i)){
      Log.err.println(new StringBuffer().
		      append("LocalApplications.addApplication():").
		      append(" application already added!").toString(),2);
      return;}
    // Hashtable rejects a null handle with NullPointerException, which is logged here.
    try{
      HandleTable.put(i,h);}
    catch(Exception e){
      Log.err.println(new StringBuffer().
		      append("LocalApplications.addApplication():").
		      append(" invalid handle!: ").
		      append(e).toString(),2);
      e.printStackTrace(Log.err);}
    // The server is notified even when the put failed. The SID is sent in the STARTED message's
    // pid field.
    cs.started(aid,sid);}
        
  /**
     Should be referenced only by the handle,
     which must stop before this method is called!
     @param aid     the AID of application to be removed
     */
  public void terminated(int aid){
    // Not synchronized. The control application is notified before the AID leaves the table.
    ca.removeApplication(aid);
    HandleTable.remove(new Integer(aid));}

    /**
     Sends the message from application aid to the control application
     or to the server, depending on the message type.
     @param aid     AID of the sending application
     @param m       message to be sent
     */
  public void sendAppToOther(int aid,AppEventMessage m){
    int type=m.getType();
    byte[] bb=m.getData();
    // CONTROL goes to the control application and DATA to the server as an EVENT with the
    // sender's AID. PING is dropped and any other type is logged.
    switch(type){
    case Const.CONTROL:{
      ca.sendLAToCAB(aid,m);
      break;}
    case Const.DATA:{
      EventMessage em=new EventMessage(aid,bb);
      cs.sendLAToCS(em);
      break;}
    case Const.PING:{
      break;}
    default:{
      Log.err.println(new StringBuffer().append("LocalApplications").
		      append(".sendAppToOther(): unknown message type: ").
		      append(type).append("!").toString(),2);
      break;}}}

  /**
     @see mellatix.tango.structures.LocalApplications#sendAppToOther(int,AppEventMessage)
     */
  public void sendAppToOther(int aid,int[] aids,AppEventMessage m){
    int type=m.getType();
    byte[] bb=m.getData();
    // Only DATA is sent to a group. Every other type is dropped without a log entry.
    if(type==Const.DATA){
      GroupEventMessage gem=
	new GroupEventMessage(aid,aids,bb);
      cs.sendLAToCS(gem);}}

  /**
     If application <I>aid</I> is running on the computer.
     @param aid    AID of application 
     */
  public synchronized boolean appInSession(int aid){
    return(HandleTable.containsKey(new Integer(aid)));}

  /**
     Finish application aid, executing its <I>finish</I> method and
     removing it from its association.
     @param aid    AID of application to be finished
     @see mellatix.tango.structures.AppletHandle#finish()
     @see mellatix.tango.structures.AppletHandle#remove()
     @see mellatix.tango.structures.AppletHandle#caTermination()
     */
  public synchronized void finish(int aid){
    // The handle is removed before finish(), so appInSession() is already false while it
    // terminates.
    Handle h=(Handle)HandleTable.remove(new Integer(aid));
    if(h!=null)
      h.finish();
    else
      Log.err.println(new StringBuffer().append("LocalApplications.").
		      append("finish(").append(aid).
		      append("): no such application!").toString(),2);}

  /**
     Tries to end all the applications.
     */
  public synchronized void finishAll(){
    (new Thread(this,"LocalApplications:"+hashCode())).start();
  }

  /**
     Removes and finishes all the applications.
     */
  public void run(){
    // Runs on the thread started by finishAll(), so callers return before any application has
    // terminated. Each handle leaves the table before its finish() is called.
    Enumeration e=HandleTable.keys();
    Log.out.println("LocalApplications.run()",2);
    while (e.hasMoreElements()){
      Integer i=(Integer)e.nextElement();
      // An application finished meanwhile by another thread is already gone.
      Handle h=(Handle)HandleTable.remove(i);
      if(h!=null)
        h.finish();
    }
  }

  /**
     Sets the focus to the appropriate application window.
     @param aid     AID of application to be focused
     */
  public void setFocus(int aid){
    Handle h=(Handle)HandleTable.get(new Integer(aid));
    if(h!=null)
      h.setFocus();
    else
      Log.err.println(new StringBuffer().append("LocalApplications.").
		      append("setFocus(").append(aid).
		      append("): no such application!").toString(),2);}

  /**
     Sends the message to the application aid such that
     it looks as received from ControlApplication.
     @param aid     AID of application to send the message m to
     @param m       message to be sent
     */
  public void sendCAToApp(int aid,AppEventMessage m){
    Handle h=(Handle)HandleTable.get(new Integer(aid));
    if(h!=null)
      h.sendLAToApp(m);
    else
      Log.err.println(new StringBuffer().append("LocalApplications").
		      append("sendCAToApp(").append(aid).
		      append("): no such application!").toString(),2);}

  /**
     End the object. The object cannot be reused after calling this method.
     */
  public void end(){
    ca=null;
    cs=null;}
  
  /**
     Sends message from cs to an application.
     */
  public void sendCSToApp(EventMessage em){
    int aid=em.getAID();
    byte[]bb=em.getData();
    Handle h=(Handle)HandleTable.get(new Integer(aid));
    if(h!=null)
      h.sendLAToApp(new AppEventMessage(Const.DATA,bb));
    else
      Log.err.println("LocalApplications"+"sendCAToApp(): no such application: "+
		      aid+"!",2);
  }

  /* only for debug purposes */
  public void list(){
    Log.out.println("LocalApplications.list():",2);
    Enumeration e=HandleTable.keys();
    while(e.hasMoreElements())
      Log.out.println(" "+"AID="+e.nextElement(),2);}
}
