package mellatix.tango.threads;

import java.io.IOException;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.test.Log;

/**
 *  This class sends a ping message to the stream it is associated with
 * after given time interval.
 */

class Pinger implements Runnable
{ private static final String CL = "Pinger";
  private Thread _th;
  private int _interval;
  private AppNet n;

  /* Constructs new Pinger object, interval in msec */
  public Pinger(AppNet toWhom, int interval)
  { n = toWhom;
    _interval = interval;
  }

  /* Sends ping message every 'interval' msec. */
  public void run()
  { byte []data = new byte[1];
    // The one-byte payload sent with every ping.
    data[0] = Const.UNUSED;
    AppEventMessage m = new AppEventMessage(Const.PING, data);
    // Never ends on its own; it is halted only from outside, as AppThreadOut.stop does.
    while(true)
    { try
      { Thread.sleep(_interval); }
      catch(InterruptedException int_e)
      { Log.err.println(CL+": interruption: "+int_e,2);
        int_e.printStackTrace(Log.err); }
      try
      { n.send(m); }
      catch(IOException e)
      { Log.err.println(CL+": error sending message: "+e,2);
        e.printStackTrace(Log.err);
      }
    }
  }
}
