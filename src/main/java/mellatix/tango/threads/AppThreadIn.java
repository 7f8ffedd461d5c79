/*
 * Reads one application's connection on its own thread. The thread is started by the constructor.
 * It first reads three integers, the application id, session id and application type, sets the id,
 * and registers itself with the Registrar together with the paired writer. It then loops,
 * receiving event messages and passing them to handleAPPEVENT. On a read error it reports the
 * application as terminated and stops both itself and the writer.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.protocols.ApplicationProtocol;
import mellatix.tango.structures.LocalApplications;
import mellatix.tango.structures.Registrar;
import mellatix.tango.test.Log;

/** multi-Threaded READ part of connection. Additional connection */

public class AppThreadIn extends ApplicationProtocol implements Runnable
{ private static final String CL = "AppThreadIn";
  private AppNet n;
  private AppThreadOut out;
  private Thread th;
  private boolean exit;
  private Registrar reg;

  public AppThreadIn(Socket sock, AppThreadOut appThOut, 
  	     LocalApplications appLocOut, Registrar registrar)
  { super(appLocOut);
  	out = appThOut;
  	reg = registrar;
  	n = new AppNet(sock);
  	th = new Thread(this,CL+":"+hashCode());
  	exit = false;
  	// The thread starts last, so run sees every field already assigned.
  	th.start();  
  }

  public void run()
  { int aid;
  	int sid;
  	int at;
  	// user application registers here.
  	aid = n.getData();
  	// The handshake order is fixed: application id, then session id, then type.
  	sid = n.getData();
  	at = n.getData();
	// The application id must be set before registration, since registration and
	// later events use it.
	initAID(aid);

  	reg.registerApplication(this, out, aid, sid, at);
  	// application switches to communication state ...
    while(!exit)
    { AppEventMessage m;
      try
      { m = n.receive(); }
      catch ( IOException io )
      { Log.out.println(CL+": IOException!: removing application",2);
			  // The return ends run at once, and stop also stops the paired AppThreadOut.
			  lapps.terminated(AID); stop(); return; }
      if(m!=null)
        handleAPPEVENT(m);
      else Log.err.println(CL+": null message received!: ignoring",2);
    }
  }

  public void stop()
  { exit = true;
  	out.stop();
  	// Closing the stream ends this connection's reading side.
  	n.close();
  }

}
