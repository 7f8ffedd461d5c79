package mellatix.tango.protocols;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.structures.LocalApplications;

/**
   Implements the protocol support of a local application's connection.
*/
public class ApplicationProtocol{

  private static final String CL="ApplicationProtocol";

  /**
     Local applications the messages are passed to.
     */
  protected LocalApplications lapps;
  /**
     AID of the application on this connection.
     */
  protected int AID;

  public ApplicationProtocol(LocalApplications la){
    lapps=la;}

  public void initAID(int aid){
    // Must be called before handleAPPEVENT; until then AID is still 0.
    AID=aid;}

  /**
     Handles a message of the application.
     @param m       APPEVENT message
     */
  public void handleAPPEVENT(AppEventMessage m){
    // The message is passed on tagged with this connection's AID.
    lapps.sendAppToOther(AID,m);}
}
