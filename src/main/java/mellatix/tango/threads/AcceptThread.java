package mellatix.tango.threads;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import netscape.security.PrivilegeManager;

import mellatix.tango.structures.Registrar;
import mellatix.tango.test.Log;

/**
An accepting thread at the Tango server end.
Passes each accepted socket connection to the Registrar.
*/

public class AcceptThread implements Runnable
{
  private static final String CL= "AcceptThread";
  private ServerSocket s;
  private Thread th;
  private boolean noexit;
  private Registrar reg;

  /** starts a daemon thread accepting connections on the given server socket. */
  public AcceptThread(ServerSocket sock, Registrar registrar)
  { s = sock;
    reg = registrar;
    noexit = true;
    th = new Thread(this,CL+":"+hashCode());
    th.setDaemon(true);
    th.start();
  }

  /** accepts connections and hands them to the registrar until stopped. */
  public void run(){
  	// Asks the browser security manager for extended rights before accept; without them accept may
  	// be refused when running as an applet.
  	PrivilegeManager.enablePrivilege("30Capabilities");
  	do{ Socket newSocket = null;
       // A socket timeout raises InterruptedIOException; the loop simply retries so noexit is
       // rechecked.
       try{ newSocket = s.accept(); }
       catch(InterruptedIOException iio)
       { continue; }
       catch(IOException e)
       { Log.err.println(CL+": accepting connections terminated: "+e,2); 
       	 // After any other accept error the registrar is told and, while still running, handed a
       	 // null socket, so handleConnection must accept null.
       	 reg.errorAcc(); 
       	 newSocket = null; }
       // stop() closes the socket, which makes accept throw; this check keeps that shutdown from
       // reaching the registrar.
       if(noexit) reg.handleConnection(newSocket);
  	} while (noexit);
    Log.out.println(CL+": exiting",2);
}

	public void stop() {
	    Log.out.println(CL+".stop() and now... ",2);
    	// Cleared before closing so the loop ends once the blocked accept fails.
    	noexit = false;
    	Log.out.println(CL+": trying to close socket",2);
    	try{ s.close(); } catch(IOException c1){ Log.out.println(CL+": close failed",2); }
    	Log.out.println(CL+": socket closed");
    }
}
