/*
 * Writes to an application connection. A worker thread takes messages from a MessageQueue and
 * sends them over AppNet, while putMessage enqueues from any thread. A second thread runs a Pinger
 * on the same stream with a 600000 ms interval, which is ten minutes. stop sets the exit flag,
 * unblocks the queue and stops the pinger.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.Message;
import mellatix.tango.structures.MessageQueue;
import mellatix.tango.test.Log;

/** multi-Threaded WRITE part of connection. Additional connection */
public class AppThreadOut implements Runnable
{ private static final String CL = "AppThreadOut";
  private MessageQueue q;
  private AppNet n;
  private Thread th;
  private boolean exit;
  static int number = 1;
  /**
   * The field initializer runs before the constructor body increments number, so the first
   * instance gets 1 and leaves number at 2.
   */
  int thisno = number;

  private Thread pinger;

  public AppThreadOut(Socket sock)
  {
  	number++;
  	n = new AppNet(sock);
  	q = new MessageQueue();
  	th = new Thread(this,CL+":"+hashCode());
  	exit = false;
  	th.start();  
  	pinger = new Thread(new Pinger(n, 600000), 
      "Pinger:"+hashCode());
    pinger.start();
  }

  public void run()
  { Log.out.println("AppThreadOut.run(): "+thisno,2); 
    while(!exit)
    { Message m = q.getMessage();
      try
      { n.send(m); }
      catch ( IOException io )
      { Log.err.println(CL+": error sending message: "+io,2);
        // A failed send is logged and the loop goes on to the next queued message.
        io.printStackTrace(Log.err);
      }
    }
  }

  public synchronized void putMessage(Message m)
  { q.putMessage(m); }

  public void stop()
  { exit = true;
  	// Unblocks a getMessage call that may be waiting, so the loop can read exit again.
  	q.unblock();
    pinger.stop();
  }
}
