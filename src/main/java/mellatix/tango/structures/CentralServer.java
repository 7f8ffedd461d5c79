package mellatix.tango.structures;

import java.io.IOException;
import java.net.Socket;

import netscape.security.PrivilegeManager;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;
import mellatix.tango.threads.DemonThreadIn;
import mellatix.tango.threads.ThreadOut;

/**
   Handles the connection to the server.
*/
public class CentralServer{

  private static final String CL="CentralServer";

  /* error codes reported to ControlApplication */
  private static final int wrongServerPort=Const.FILEWRONGFORMAT;
  private static final int connectionBroken=Const.CONNBROKEN;
  
  private ControlApplication ca=null;
  private LocalApplications apps=null;
  private DemonThreadIn in=null;
  private ThreadOut out=null;
  private String serverhost=null;
  private int serverport=0;
  
  /**
     Initializes associations.
     @param ca      Control application
     @param apps    Underlying local applications
     */
  public void initAssociations(ControlApplication ca,
			       LocalApplications apps){
    this.ca=ca;
    this.apps=apps;}
  
  /**
     Sends message m from the ControlApplication to the thread
     responsible for sending the messages to the server.
     */
  public void sendCAToCS(Message m){
    // out is null until initSocket() succeeds and again after reset() or end(). Sending in those
    // states throws NullPointerException.
    out.putMessage(m);}

  public String getServerHost(){
    return serverhost;}

  /**
     @see mellatix.tango.structures.ControlApplication#logout()
     */
  public void logout(){
    in.logout();}

  /**
     Opens a connection to the server.
     @param h       server host
     @param p       server port to connect to
     */
  public void openConnection(String h,int p)throws IOException{
    serverhost=h;
    serverport=p;
    Log.out.println(new StringBuffer().append(CL). append(": openConnection ").
		    append(h).append(" ").append(p).toString(),2);
    initSocket(h,p);}

  /**
     Request to close the network connection explicitly.
     */
  public void closeConnection()throws IOException{
    Log.out.println(new StringBuffer().append(CL).
		    append(": closeConnection").toString(),2);
    // This only asks the input thread to log out. The threads are stopped later, by reset() when
    // the connection breaks or by end().
    logout();}

  /**
     Sends the message to the server.
     @param m       message to be sent to server.
     */
  public void sendLAToCS(Message m){
    out.putMessage(m);}

  /**
     Notifies the server that an application has been started.
     */
  public void started(int aid,int pid){
    in.started(aid,pid);}

  /**
     Sends the message to ControlApplication.
     @param m       message to be passed on
     */
  public void sendCSToCAB(Message m){
    ca.sendCSToCAB(m);}

   /**
     Sends the message to LocalApplications.
     @param em      message to be passed on
     */
  public void sendCSToApp(EventMessage em){
    apps.sendCSToApp(em);}

  /**
     The connection to the server has been broken.
     ControlApplication is notified and the connection is reset.
     */
  public void connectionBrk(){
    // The control application is told before the threads are stopped, so its own reset runs while
    // this object still holds them.
    ca.errorServer(connectionBroken);
    reset();}
  


  /**
     Initializes the connections: threads, sockets and streams.
     @param h       server host
     @param p       server port
     @exception IOException low level initialization may fail
     */
  public void initSocket(String h,int p)throws IOException{
    // Checks the field, not h. openConnection() sets both to the same value first, so calling this
    // directly before then throws NullPointerException.
    if(serverhost.compareTo("*")==0){
      ca.errorServer(wrongServerPort);
      return;}
    // A "*" host and a port of 0 or less are both reported as wrongServerPort without throwing. The caller
    // cannot tell a rejected address from a success by the return.
    if(p<=0){
      ca.errorServer(wrongServerPort);
      return;}
    // Netscape requires this privilege before an applet may open a socket.
    if(Const.inNetscape())
      PrivilegeManager.enablePrivilege("30Capabilities");
    // An unreachable or refused host throws IOException here, leaving the previous in and out
    // unchanged.
    Socket s=new Socket(h,p);
    // out is created first because the input thread is given it to send replies.
    out=new ThreadOut(s);
    in=new DemonThreadIn(out,s,this);}
  
  /**
     (Permanently!) closes the central server input and output.
     The object could not be used any more.
     */
  public void end(){
    // Unlike reset(), this also drops the control application and local applications. Any later
    // message routing throws NullPointerException.
    ca=null;
    apps=null;
    if(in!=null){
      in.stop();
      in=null;}
    if(out!=null){
      out.stop();
      out=null;}
    serverhost=null;
    serverport=0;}

  private void reset(){
    if(in!=null){
      in.stop();
      in=null;}
    if(out!=null){
      out.stop();
      out=null;}
    serverhost=null;
    serverport=0;}
}
