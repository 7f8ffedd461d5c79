package mellatix.tango.structures;

import java.io.IOException;
import java.util.Hashtable;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.interfaces.PureJavaInterface;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;

/**
   Control applet's superclass.
   This class controls all the associations, set of applications
   and communication between the remaining objects.
   It corresponds to a single ControlAppletBase's instance.
*/
public class ControlApplication implements Runnable{

  private static final String CL="ControlApplication";

  /* end modes */
  private static final int closeOpen=Const.NONE;
  /**
   * Every closing path leaves closeOpen. errorServer, terminated, logout and removeApplication act
   * only in closeOpen, so each runs its closing work at most once until openConnection() or
   * reset() restores closeOpen.
   */
  private static final int closeWait=Const.TERMINATEDEND;
  private static final int closeLogout=Const.LOGOUTEND;
  private static final int closeWaitFail=Const.CONNECTIONEND;
  /**
   * Set by closeConnection(), so the error that follows a deliberate disconnect resets the object
   * instead of reporting a failure.
   */
  private static final int switchMode=Const.SERVERSWITCH;
  /* error codes and status values */
  private static final int unavailableConnection=Const.UNABLETOCONNECT;
  private static final int connectionBroken=Const.CONNBROKEN;
  private static final int initialized=Const.OK;
  
  private LocalBase lb=null;
  private CentralServer cs=null;
  private ControlAppletBaseInterf cab=null;
  private LocalApplications apps=null;
  private Registrar reg=null;
  private int wincounter=1;

  private Thread th=null;
  private MessageQueue q;
  /**
   * The queue thread loops while this is true. Clearing it must be followed by q.unblock() so a
   * blocked getMessage() returns.
   */
  private boolean noexit;
  private int endMode;
  private int init_status;
  private Hashtable frames;

  /**
     Initializes the interfaces and associations.
     */
  public ControlApplication(){
    noexit=true;
    q=new MessageQueue();
    endMode=closeOpen;
    init_status=initialized;
    frames=new Hashtable();}
  
  /**
     Queues an EVENT message from an application for the control applet.
     The message carries the AID of the application it comes from.
     @param ai      source application's aid
     @param am      message to be received
     */
  public void sendLAToCAB(int ai,AppEventMessage am){
    // The source AID travels in the EventMessage. run() turns the data back into a
    // CONTROL AppEventMessage for the control applet.
    EventMessage em=new EventMessage(ai,am.getData());
    q.putMessage(em);}

  /**
     Removes application aid.
     The applet must be removed from the local
     applications and its resources must be freed.
     @param aid     AID of application to be removed
     */
  public void removeApplication(int aid){
    // Once any closing mode is set, removal notices are only logged.
    if(endMode==closeOpen)
      cab.removeApplication(aid);
    else Log.out.println("ControlApplication"+
			 "application end notification blocked",2);}
  
  /**
     Application error.
     */
  public void errorApplication(int ec){
  }

  /**
     Called by central server's input thread to send a message.
     */
  public void sendCSToCAB(Message m){
    q.putMessage(m);}

  /**
     The server reported an error.
     @param ec      error code
     */
  public synchronized void errorServer(int ec){
    Log.out.println(new StringBuffer().append("ControlApplication.errorServer(").
		    append(ec).append(")").toString(),2);
    // Only connectionBroken and unavailableConnection act in closeOpen. Any other code, such as
    // CentralServer's wrongServerPort, matches no case and changes nothing.
    if(endMode==closeOpen)
      switch(ec){
      case connectionBroken:
	Log.out.println(new StringBuffer("ControlApplication.errorServer(").
			append(ec).append("): broken connection!").
			toString(),2);
	// reset() below returns endMode to closeOpen, so after a broken connection the object can
	// connect again.
	endMode=closeWaitFail;
	cab.error(connectionBroken);
	reset();
	break;
      case unavailableConnection:
	Log.out.println(new StringBuffer("ControlApplication.errorServer(").
			append(ec).append("): unable to connect").toString(),2);
	endMode=closeWaitFail;
	// openConnection() restores init_status. endMode stays closeWaitFail, so later errors,
	// logout() and terminated() are ignored until openConnection().
	init_status=unavailableConnection;
	break;}
    else if(endMode==switchMode){
      Log.out.println(new StringBuffer("ControlApplication.errorServer(").
		      append(ec).append("): server switch!").toString(),2);
      // A server switch finishes all applications and reopens, with no error shown to the control
      // applet.
      reset();}
    else
      Log.out.println(new StringBuffer("ControlApplication.errorServer(").
		      append(ec).append("): closed connection").toString(),2);}

  /**
     Initializes all the main class members.
     @param l       local base
     @param c       central server
     @param ap      local applications
     @param r       registrar
     */
  public void initAssociations(LocalBase l,CentralServer c,
			       LocalApplications ap,Registrar r){
    lb=l;
    cs=c;
    apps=ap;
    reg=r;}

  /**
     The local base reported an error; it is only logged.
     @param ec      error code
     */
  public void errorLocalBase(int ec){
    Log.out.println(new StringBuffer().append("ControlApplication.errorLocalBase(").
		    append(ec).append(")").toString(),2);}

  /**
     Should be referenced only by the Registrar,
     otherwise the Registrar must stop before this method
     is called!
     */
  public synchronized void terminated(){
    // Order: log out while the server connection still exists, finish the applications, stop the
    // registrar, and only then end the queue loop.
    if(endMode==closeOpen){
      endMode=closeWait;
      emergLogout();
      apps.finishAll();
      reg.end();
      noexit=false;
      q.unblock();
    }
    // Outside Netscape the process quits even when a closing mode was already set.
    if(!Const.inNetscape())
      PureJavaInterface.getPureJavaInterface().quit();
  }

  /**
     Called by ControlAppletBase.
     Sends the message to the central server.
     */
  public void sendCABToCS(Message m){
    cs.sendCAToCS(m);}

  /**
     Sends the EVENT message to the application (from the control applet).
     @param aid     application's AID
     @param m       message to be sent to application <I>aid</I>
     */
  public void sendCABToApp(int aid,Message m){
    apps.sendCAToApp(aid,(AppEventMessage)m);}

  /**
     Application has requested its termination.
     @param aid     ID of application to be terminated
     */
  public void finish(int aid){
    apps.finish(aid);
  }

  /**
     Finishes all the applications and stops this object.
     */
  public synchronized void logout(){
    // Unlike terminated(), this sends no logout to the server. Any exception is swallowed, so the
    // quit below still runs.
    try{
      if(endMode==closeOpen){
	Log.out.println("ControlApplication.logout()",2);
	endMode=closeLogout;
	apps.finishAll();
	reg.end();
	noexit=false;
	q.unblock();}}
    catch(Exception e){}
    if(!Const.inNetscape())
      PureJavaInterface.getPureJavaInterface().quit();
  }

/**
     The function checks if the application is present on the
     computer.
     @param aid     AID of application to be checked
     */
  public boolean appExists(int aid){
    return apps.appInSession(aid);}

  /**
     @return The host, to which this demon is connected.
     */
  public String getServerHost(){
    return cs.getServerHost();}

  /**
     Starts a new applet window using JavaScript's open().
     The window is named "win" plus the three given identifiers.
     The features of the new window are set by <I>poz_x,poz_y,size_x,size_y</I>.
     @param u       applet URL (full path)
     @param aid     aid of applet to be started
     @param size_y  height
     @param size_x  width
     @param poz_x   x position
     @param poz_y   y position
     */
  public synchronized void startApplet(String u,int aid,int sid,int at,
				       String size_y,String size_x,
				       String poz_x,String poz_y){
    // For example, identifiers 5, 2 and 9 give "win5_2_9". Opening the same name again targets the
    // existing window of that name.
    String window="win"+aid+"_"+sid+"_"+at;
    // Sizes and positions are inserted as given. For example, size_x "300" and size_y "200" give
    // "width=300,height=200".
    String s="toolbar=no,location=no,directories=no,status=no,menubar=no,resizable=no,scrollbars=no,"+
      "width="+size_x+",height="+size_y+","+
      "screenX="+poz_x+",screenY="+poz_y;
    Object[] args=new Object[3];
    args[0]=u;
    args[1]=window;
    args[2]=s;
    if(Const.inNetscape()){
      JSObject wholeFrame=(JSObject)cab.getJSWindow();
      if(wholeFrame==null){
	Log.err.println("ControlApplication.startApplet(): unable to get reference to frame",2);
	return;}
      JSObject top=(JSObject)wholeFrame.getMember("top");
      if(top==null){
	Log.out.println("ControlApplication.startApplet(): unable to get reference to top window",2);
	return;}
      // open() on the top window needs this privilege in Netscape.
      PrivilegeManager.enablePrivilege("UniversalBrowserAccess");
      top.call("open",args);
    }else{
      PureJavaInterface.getPureJavaInterface().startApplet(u,window);
    }
  }

/**
  Starts an applet in a frame.
  The frame's window is temporarily named "win" plus the identifiers and the frame name.
  */ 
public synchronized void startAppletInFrame(String u,int aid,int sid,int at,
				       String f){
  String window="win"+aid+"_"+sid+"_"+at+"_"+f;
  Object[] args=new Object[3];
  Log.out.println("ControlApplication: frame "+f,2); 
  Log.out.println("ControlApplication: temporary frame "+window,2);
	JSObject frame=null;
	// Each frame is looked up once through top.<f>.window and then cached by name. Every call
	// renames it to the current window name, so the open() below loads u into that frame.
	if(!frames.containsKey(f)){
          Log.out.println("ControlApplication: frame added",2);
	frame=(JSObject)cab.getJSWindow();
	frame=(JSObject)frame.getMember("top");
	frame=(JSObject)frame.getMember(f);
	frame=(JSObject)frame.getMember("window");
	frames.put(f,frame);
	frame.setMember("name",window);}
	else{
	Log.out.println("ControlApplication: frame retrieved",2);
	frame=(JSObject)frames.get(f);}
        frame.setMember("name",window);
	String name=(String)frame.getMember("name");
	Log.out.println("ControlApplication: frame name retrieved once again "+name,2);
	args[0]=u;
	args[1]=window;
	// No features string is given, so the frame's own layout is kept.
	args[2]=null;
	Log.out.println("ARGS: "+args[0]+" "+args[1],2);
	frame.call("open",args);
	Log.out.println("ControlApplication: applet running",2);}

  /**
     Starts an application, through the local base in Netscape
     or through the pure Java interface otherwise.
     @param u       application path
     @param aid     application aid
     @param pid     initial pid
     @param sid     initial sid
     */
  public void startApplication(String u,int aid,int pid,int sid){
    // Only the Netscape path passes the registrar's local port.
    if(Const.inNetscape())
      lb.startApplication(u,aid,pid,sid,reg.getLocalPort());
    else
      PureJavaInterface.getPureJavaInterface().startApplication(u,aid,pid,sid);
    
  }

  /**
     Sets the focus to the applet (application) <I>aid</I> in this session.
     @param aid     AID of the application to be focused
     */
  public void setFocus(int aid){
    apps.setFocus(aid);}

  /**
     The method returns the state of the control applet
     (either <I>unavailableConnection</I> or <I>initialized</I>).
     */
  public int getStatus(){
    return init_status;}

  /**
     Connects the control applet to the server.
     @param h       name/IP of the demon host to connect to
     @param p       the port on the above host to connect to
     */
  public void openConnection(String h,int p)throws IOException{
    Log.out.println("openConnection: "+h+" "+p,2);
    // Restores closeOpen so errors on the new connection are handled again after a switch or
    // failure.
    endMode=closeOpen;
    cs.openConnection(h,p);
    init_status=initialized;}

  /**
     Disconnects from the server.
     */
  public void closeConnection()throws IOException{
    Log.out.println("closeConnection",2);
    // Must be set before closing, so the resulting server error is treated as a switch.
    endMode=switchMode;
    cs.closeConnection();}
  
  /**
     Starts the thread listening on queue q.
     */
  public void init(ControlAppletBaseInterf cab){
    this.cab=cab;
    th=new Thread(this,"PluginCAInterf:"+hashCode());
    th.start();}
  
  /**
     The registrar reported an error; it is ignored.
     @param ec      error code
     */
  public void errorRegistrar(int ec){}

  /* see mellatix.tango.interfaces.ControlAppletBase.addApplication */
  public void addApplication(int aid,int sid,int at){
    cab.addApplication(aid,sid,at);
  }

  /**
     Returns the control applet's default content for <I>t</I>.
     */
  public String getDefaultContent(String t){
    return cab.getDefaultContent(t);}

  /**
      Listens on the queue, asynchronously calls ControlAppletBase methods.
     */
  public void run(){
    while(noexit){
      Message m=q.getMessage();
      // Non-EVENT messages and events with AID CRLAID go to receiveServer(). Other events go to
      // receiveApp() as CONTROL.
      if(m.getType()!=Const.EVENT){
	cab.receiveServer(m);
	continue;}
      EventMessage em=(EventMessage)m;
      int aid=em.getAID();
      if(aid==Const.CRLAID){
	cab.receiveServer(m);
	continue;}
      AppEventMessage aem=new AppEventMessage(Const.CONTROL,em.getData());
      cab.receiveApp(aid,aem);}
    // Runs only on the queue thread, after terminated() or logout() has cleared noexit.
    endAll();}
  
  /**
     Makes end of all (this object and its inner objects and threads).
     */
  private void endAll(){
    cs=null;
    apps=null;
    reg=null;
    lb=null;
    cab=null;
    q.clear();
    frames.clear();
    q=null;
    th=null;
  }

  private void emergLogout(){
    cs.logout();}

  /**
   * The server connection is left alone here, and endMode returns to closeOpen.
   */
  private void reset(){
    apps.finishAll();
    q.clear();
    endMode=closeOpen;}

  public String toString(){
    return CL;}
}
