package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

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
      { Log.err.println(CL+": connection closed!",2); cs.connectionBrk(); m = null; break; }
      if(m!=null)
      {
      // Type codes select the handler; each cast assumes the receiver built the matching subclass
      // for that code.
      switch(m.getType()) 
      { case 51:
          handlePING((PingMessage) m); break;

        case 5:
          handleRASK((RaskMessage) m); break;
        case 6:
          handleRANS((RansMessage) m); break;
        case 15:
          handleJASK((JaskMessage) m); break;
        case 16:
          handleJANS((JansMessage) m); break;
        case 9:
          handleMASK((MaskMessage) m); break;
        case 10:
          handleMANS((MansMessage) m); break;
        case 12:
          handleLOGACC((LogaccMessage) m); break;
        case 7:
          handleSUPD((SupdMessage) m); break;
        case 3:
          handleEVENT((EventMessage) m); break;
        case 1:
          handleCOMMAND((CommandMessage) m); break;
      // Unknown types are logged and skipped, so the connection stays open.
      default:
        Log.err.println(CL+": message "+m.getType()+
          " not implemented!",2);
      }
    }
    else
      Log.err.println(CL+": null message received!",2);
    }
    n.close();
  }

  public void stop()
  { exit = true; }

}
