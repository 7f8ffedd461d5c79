/*
 * Writes to a Net connection on its own thread, which the constructor starts. putMessage puts
 * messages into a MessageQueue, and the thread takes them out and sends them. stop sets exit and
 * unblocks the queue so the loop can end.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;
import mellatix.tango.structures.MessageQueue;
import mellatix.tango.test.Log;

public class ThreadOut implements Runnable
{ private static final String CL = "ThreadOut";
  private MessageQueue q;
  private Net n;
  private Thread th;
  private boolean exit;
  static int number = 1;
  /**
   * Read before the constructor increments number, so instances are numbered 1, 2, 3 in order of
   * creation.
   */
  int thisno = number;

  public ThreadOut(Socket sock) {
    number++;
    n = new Net(sock);
    q = new MessageQueue();
    th = new Thread(this,CL+":"+hashCode());
    exit = false;
    th.start();  
  }

  public void run()
  { while(!exit)
    { Message m = q.getMessage();
      try
      { n.send(m); }
      catch ( IOException io )
      { Log.err.println(CL+"."+thisno+": problems with sending!: "+io,2);
        io.printStackTrace(Log.err);
	    }
    }
  }

  public synchronized void putMessage(Message m)
  { q.putMessage(m); }

  public synchronized void stop()
  { 
    // Flushes standard output, not this connection's stream.
    System.out.flush(); 
    exit = true;
  	// Wakes a getMessage call that may be waiting, so the loop sees exit.
  	q.unblock();
  }

}
