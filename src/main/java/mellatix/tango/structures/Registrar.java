package mellatix.tango.structures;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.test.Log;
import mellatix.tango.threads.AcceptThread;
import mellatix.tango.threads.AppThreadIn;
import mellatix.tango.threads.AppThreadOut;

/**
 * Registering new applets and initialising its Handles.
 *
 * @see         ControlApplication
 * @see         ScriptHandle
 * @see         AppletHandle
 * @see         Handle
 */

public class Registrar {
    private static final String CL="Registrar";
    private LocalApplications apps=null;
    private ControlApplication ca;
    private AcceptThread accth;
    private LocalBase lb;
    private int port;

    /**
	 * Constructor.
	 *
	 * @param port  local port on which the application thread will work
	 * @param lb    the plugin
	 */
    public Registrar(int port, LocalBase lb, ControlApplication ca) {
        this.ca=ca;
        this.lb=lb;
        this.port=port;
    }

    public void initAssociations(LocalApplications la) {
        apps=la;
    }

	/**
	 * Control Applet registered on the page.
	 * Executed in the calling object's thread context.
	 *
	 * @return  the Control Application
	 */
	public ControlApplication registerCA(ControlAppletBaseInterf app) {
	    Log.out.println("Registrar.registerCA("+app+"): ca="+ca, 2);
        // After end() sets ca to null, registration is a no-op that returns null.
        if (ca!=null) {
            // A positive port opens the server socket. Otherwise the port is reset to 0, no accept
            // thread exists, and FILEWRONGFORMAT is reported, but connect() and init() still run.
            if (port>0) {
                initSocket();
            } else {
                port=0;
                accth=null;
                ca.errorRegistrar(Const.FILEWRONGFORMAT);
            }
            lb.connect();
            ca.init(app);
        }
        return ca;
	}

    /**
     * Function retyrning port on which the Registrar waits for connections.
     *
     * @see     AcceptThread
     */
	public int getLocalPort() {
        return port;
	}

	/**
	 * Terminate.
	 */
	public void end() {
		apps=null;
		ca=null;
		// There is no accept thread if initSocket never created one, for example when the port
		// was not positive or every port was busy.
		if (accth!=null)
		    accth.stop();
		accth=null;
		port = 0;
	}

	/**
	 * Application registered on the page.
	 * Executed in the calling object's thread context.
	 * This method returns a reference to new App Handle called AH.
	 * It adds the new Handle and its AID and SID
	 * to the List of Handles present in the LocalApplications object.
	 * Sends the AID, SID and access rights to the Control Application.
	 *
	 * @return  a reference to the new handle
	 * @see     AppletHandle
	 */
	public AppletHandle registerApplet(AppletBaseInterf app,int aid,int sid,int rigths) {
		AppletHandle ah=new WindowAppletHandle(app,aid,apps);
		apps.addApplication(ah,aid,sid);
        addApplication(aid,sid,rigths);
		return ah;
	}

	/**
	 * Application registered on the page.
	 * Executed in the calling object's thread context.
	 * This method returns a reference to new App Handle called AH.
	 * It adds the new Handle and its AID and SID
	 * to the List of Handles present in the LocalApplications object.
	 * Sends the AID, SID and access rights to the Control Application.
	 *
	 * @return  a reference to the new handle
	 * @see     AppletHandle
	 */
	public AppletHandle registerFrameApplet(AppletBaseInterf app,int aid,int sid,int rigths,String frameName) {
	    // The short name is the text after the last underscore, e.g. "frame_chat" gives "chat". A
	    // name with no underscore is used whole.
	    String shortAppletName  = frameName.substring(frameName.lastIndexOf("_") + 1, frameName.length());
	    Log.out.println("Registrar: frame name is "+shortAppletName, 2);
	  	String frameDefaultContent = ca.getDefaultContent(shortAppletName);
		FrameAppletHandle ah = new FrameAppletHandle(app,aid,apps,frameDefaultContent);
	  	Log.out.println("Registrar: new applet registered with AID"+aid+" SID "+sid+" AT "+rigths, 2);
		apps.addApplication(ah,aid,sid);
	    addApplication(aid,sid,rigths);
		return ah;
	}

	/**
	 * Application registered on the page.
	 * Executed in the calling object's thread context.
	 * This method returns a reference to new App Handle called AH.
	 * It adds the new Handle and its AID and SID
	 * to the List of Handles present in the LocalApplications object.
	 * Sends the AID, SID and access rights to the Control Application.
	 *
	 * @return  a reference to the new handle
	 * @see     ScriptHandle
	 */
	public ScriptHandle registerScript(JSObject app, String aid,String sid,String rigths) {
        try {
            // Any parse failure, such as a non-numeric AID, SID or rights value, is caught below,
            // and the caller receives null rather than an exception.
            int iaid=Integer.parseInt(aid);
            int isid=Integer.parseInt(sid);
            int irigths=Integer.parseInt(rigths);
            ScriptHandle ah=new ScriptHandle(app,iaid,apps);
            apps.addApplication(ah,iaid,isid);
            addApplication(iaid,isid,irigths);
            return ah;
        } catch (Exception e) {
            Log.err.println(CL+
                 ".registerScript("+aid+"): AID not found!", 2);
            e.printStackTrace(Log.err);
            return null;
        }
	}

 	/**
	 * Application registered on the page.
	 * Executed in the calling object's thread context.
	 * This method returns a reference to new App Handle called AH.
	 * It adds the new Handle and its AID and SID
	 * to the List of Handles present in the LocalApplications object.
	 * Sends the AID, SID and access rights to the Control Application.
	 *
	 * @return  a reference to the new handle
	 * @see     ApplicationHandle
	 */
	public ApplicationHandle registerApplication(AppThreadIn appthin, AppThreadOut appthout,
            int aid, int sid, int rigths) {
		ApplicationHandle ah=new ApplicationHandle(appthin, appthout);
		apps.addApplication(ah,aid,sid);
		addApplication(aid,sid,rigths);
		return ah;
	}

    public void errorAcc() {}

	/**
	 * Start the input and output threads for an accepted connection.
	 */
	public void handleConnection(Socket s) {
		if (s!=null) {
			Log.out.println("Registrar.handleConnection()", 2);
			AppThreadOut ato=new AppThreadOut(s);
			// The threads are not stored here; the AppThreadIn receives this Registrar and the
			// output thread, so the connection's lifetime is handled there.
			new AppThreadIn(s,ato,apps,this);
		}

	}

	/**
	 * Create the socket for connections with other applications.
	 */
	private void initSocket() {
        // Up to 100 consecutive ports are tried, from the initial port to port+99. A bound port
        // stops the loop through initiated=true.
        int maxport=port+100;
        PrivilegeManager.enablePrivilege("30Capabilities");
        ServerSocket ssock=null;
        boolean initiated=false;
        while (!initiated && port<maxport) {
            try {
                ssock=new ServerSocket(port);
                initiated=true;
            } catch (IOException e) {
                Log.out.println(CL+
                    ".initSocket(): "+e+": trying another port", 2);
                // continue skips setSoTimeout for a socket that failed to bind.
                port++;
                continue;
            }
            try {
                // 600000 ms is a 10-minute timeout on accept(). If setting it fails, the loop
                // breaks with the socket still bound and usable.
                ssock.setSoTimeout(600000);
            } catch (SocketException e) {
                Log.err.println(CL+
                    ".initSocket(): setSoTimeout() failed! "+e+": ignoring", 2);
                break;
            }
        }
        // Reaching maxport means no bind succeeded. UNABLETOLISTEN is reported and no accept thread
        // is created.
        if (port==maxport) {
             Log.err.println(CL+
                 ".initSocket(): no port available!", 2);
             ca.errorRegistrar(Const.UNABLETOLISTEN);
             return;
        }
		accth=new AcceptThread(ssock,this);
	}

	private void addApplication(int aid,int sid,int rigths) {
		ca.addApplication(aid,sid,rigths);
	}

    /**
     * Returns name of the class.
     */
    public String toString() {
        return CL;
    }
}
