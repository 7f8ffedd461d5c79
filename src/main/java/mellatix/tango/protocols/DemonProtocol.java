package mellatix.tango.protocols;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.CommandMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.JansMessage;
import mellatix.tango.messages.JaskMessage;
import mellatix.tango.messages.LogaccMessage;
import mellatix.tango.messages.LogoutMessage;
import mellatix.tango.messages.MansMessage;
import mellatix.tango.messages.MaskMessage;
import mellatix.tango.messages.PingMessage;
import mellatix.tango.messages.RansMessage;
import mellatix.tango.messages.RaskMessage;
import mellatix.tango.messages.StartedMessage;
import mellatix.tango.messages.SupdMessage;
import mellatix.tango.structures.CentralServer;
import mellatix.tango.threads.ThreadOut;

/**
   Implements the protocol support of the TANGO daemon.
*/
public class DemonProtocol{

  private static final String CL="DemonProtocol";

  /**
     Output thread.  
     */
  protected ThreadOut out;
  /**
     Owner of this protocol.
     */
  protected CentralServer cs;
  /**
   * Stays 0 until a LOGACC message arrives, so a logout() sent before login carries UID 0.
   */
  private int UID;

  /**
     Initializes the protocol.
     @param o       output thread
     @param c       central server's handle
     */
  public DemonProtocol(ThreadOut o,CentralServer c){
    out=o;
    cs=c;
    UID=0;}

  /**
     Handles the COMMAND message.
     @param m       COMMAND message
     */
  public void handleCOMMAND(CommandMessage m){
    cs.sendCSToCAB(m);}

  /**

     Handles the EVENT message.
     @param m       EVENT message
     */
  public void handleEVENT(EventMessage m){
    // Events with AID CRLAID go to the control applet. Any other AID is delivered to the local
    // application with that AID. The control applet's queue checks for the same CRLAID value.
    if(m.getAID()==Const.CRLAID){
      cs.sendCSToCAB(m);
    }
    else{
      cs.sendCSToApp(m);
    }
  }
  
  /**

     Handles the rask message.
     @param m       RASK message
     */
  public void handleRASK(RaskMessage m){
    cs.sendCSToCAB(m);}

  /**

     Handles the supd message.
     @param m       SUPD message
     */
  public void handleSUPD(SupdMessage m){
    cs.sendCSToCAB(m);}
  
    /**
     Handles the MASK message.
     @param m       MASK message
     */
  public void handleMASK(MaskMessage m){
    cs.sendCSToCAB(m);}

  /**

     Handles the LOGACC message.
     @param m       LOGACC message
     */
  public void handleLOGACC(LogaccMessage m){
    // The UID is stored before forwarding, so the next logout() carries it.
    UID=m.getUID();
    cs.sendCSToCAB(m);}
  
    /**

     Handles the JASK message.
     @param m       JASK message
     */
  public void handleJASK(JaskMessage m){
    cs.sendCSToCAB(m);}

  /**
     Handles the JANS message.
     @param m       JANS message
     */
  public void handleJANS(JansMessage m){
    cs.sendCSToCAB(m);}

  /**
     Handles the rans message.
     @param m       rans message
     */
  public void handleRANS(RansMessage m){
    cs.sendCSToCAB(m);}
  
   /**

     Handles the mans message.
     @param m       MANS message
     */
  public void handleMANS(MansMessage m){
    cs.sendCSToCAB(m);}

  /**

     Handles the PING message.
     @param m       PING message
     */
  public void handlePING(PingMessage m){
    // PING is sent straight back to the server on the output thread and never reaches the control
    // applet.
    out.putMessage(m);}

  /**
     Sends the LOGOUT message with the user's UID to the server.
     */
  public void logout(){
    out.putMessage(new LogoutMessage(UID));
  }
  
   /**
      @param aid AID (`Application Identifier') of the just started application
      @param pid PID (`Page Identifier') of the page to be loaded in the just started application
      */
  public void started(int aid,int pid){
    // aid and pid are passed as given. LocalApplications supplies the SID as pid.
    out.putMessage(new StartedMessage(aid,pid));
  }
}
