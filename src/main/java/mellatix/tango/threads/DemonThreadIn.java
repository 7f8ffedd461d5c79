/*
 * Reads the demon connection on its own thread. The thread is started by the constructor. Each
 * received Message is sent by its type code to the matching handle method inherited from
 * DemonProtocol; the ThreadOut and CentralServer are passed to that superclass. When a read fails,
 * the central server is told through connectionBrk and the loop ends. Messages of unknown type and
 * null messages are logged and skipped. The Net stream is closed once the loop ends.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.CommandMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.JansMessage;
import mellatix.tango.messages.JaskMessage;
import mellatix.tango.messages.LogaccMessage;
import mellatix.tango.messages.MansMessage;
import mellatix.tango.messages.MaskMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;
import mellatix.tango.messages.PingMessage;
import mellatix.tango.messages.RansMessage;
import mellatix.tango.messages.RaskMessage;
import mellatix.tango.messages.SupdMessage;
import mellatix.tango.protocols.DemonProtocol;
import mellatix.tango.structures.CentralServer;
import mellatix.tango.test.Log;

public class DemonThreadIn extends DemonProtocol implements Runnable
{
  private static final String CL = "DemonThreadIn";
  private Thread th;
  private boolean exit;
  private Net n;

/** new ThreadIn for the Tango Demon with the corresponding CentralServer */
  public DemonThreadIn(ThreadOut to, Socket s, CentralServer c)
  { super(to, c);
    // The stream is created before the thread starts, so run never sees a null n.
    n = new Net(s);
    th = new Thread(this,CL+":"+hashCode());
    exit = false;
    th.start();
  }

  public void run()
  {
    while(!exit)
    { Message m;
      try
      { m = n.receive(); } 
      catch ( IOException io )
      { Log.err.println(CL+": connection closed!",2); cs.connectionBrk(); break; }
      if(m!=null)
      {
      // Each case casts to the class that belongs to its type code. A message whose getType does
      // not match its class would throw ClassCastException and end this thread.
      switch(m.getType()) 
      { case Const.PING:
          handlePING((PingMessage) m); break;

        case Const.RASK:
          handleRASK((RaskMessage) m); break;
        case Const.RANS:
          handleRANS((RansMessage) m); break;
        case Const.JASK:
          handleJASK((JaskMessage) m); break;
        case Const.JANS:
          handleJANS((JansMessage) m); break;
        case Const.MASK:
          handleMASK((MaskMessage) m); break;
        case Const.MANS:
          handleMANS((MansMessage) m); break;
        case Const.LOGACC:
          handleLOGACC((LogaccMessage) m); break;
        case Const.SUPD:
          handleSUPD((SupdMessage) m); break;
        case Const.EVENT:
          handleEVENT((EventMessage) m); break;
        case Const.COMMAND:
          handleCOMMAND((CommandMessage) m); break;
      // An unknown type is logged but does not close the connection. Reading goes on with the next
      // message.
      default:
        Log.err.println(CL+": message "+m.getType()+
          " not implemented!",2);
      }
    }
    else
      Log.err.println(CL+": null message received!",2);
    }
    // Runs after a read error or after stop, whichever ends the loop first.
    n.close();
  }

  /**
   * Only sets the flag, which is checked between receives, so the thread ends after the current
   * receive returns.
   */
  public void stop()
  { exit = true; }

}
