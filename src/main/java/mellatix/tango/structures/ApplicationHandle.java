package mellatix.tango.structures;

import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.threads.AppThreadIn;
import mellatix.tango.threads.AppThreadOut;

/**
   Implements the application handle to a local Java program
   connected on the local port.
*/
public class ApplicationHandle implements Handle{

  private static final String CL="ApplicationHandle";

  private AppThreadIn in;
  private AppThreadOut out;

  /**
     Initializes the object.
     @param in      reading thread of the program's connection
     @param out     writing thread of the program's connection
     */
  public ApplicationHandle(AppThreadIn in,AppThreadOut out){
    this.in=in;
    this.out=out;}

  public void sendLAToApp(Message m){
    out.putMessage(m);}

  /**
     Closes the connection; the program reads its end and exits.
     */
  public void finish(){
    // Only the reading thread is stopped here; the writing thread is not touched.
    in.stop();}

  public void setFocus(){
    // Focus is sent as a CONTROL event whose one-byte body is the FOCUS code.
    out.putMessage(new AppEventMessage(Const.CONTROL,new byte[]{CAConsts.FOCUS}));}

  public String toString(){
    // Identified by its reading thread.
    return CL+"["+in+"]";}
}
