package mellatix.tango.structures;

import netscape.javascript.JSObject;
import netscape.plugin.Plugin;
import netscape.security.PrivilegeManager;

import mellatix.tango.test.Log;

/**
 * An interpreter for an applets within a page.
 *
 * @see         mellatix.tango.structures.LocalApplications
 */

public class LocalBase extends Plugin {
    private static final String CL="LocalBase";
    private static String compilationDate="*Build: Fri May 14 14:41:41 EDT 1999*";
    private String serverHost;
    private int serverPort;
    private int localPort;
    private ControlApplication ca;
    public  Registrar reg;
    private static LocalBase localBase=null;

    /**
     * Constructor.
     */
    public LocalBase() {
        System.out.println("LocalBase: "+
            "TANGO Interactive v. "+getPluginVersion()+" built 5/14/99 (before vacations)");
        try {
            Log.init(3);
            Log.out.println("LocalBase: TANGO Interactive Plugin, "+
                getPluginVersion(), 0);
        } catch (Exception e) { e.printStackTrace();
        }
        // The local port comes from native code; -1 means it could not be obtained, and the
        // Registrar cannot be built without a port, so construction fails hard.
        localPort=getLocalPort();
        if (localPort==-1) {
            throw new Error("localPort=-1");
        }
        ca=new ControlApplication();
        reg=new Registrar(localPort,this,ca);

        // The singleton is set only after construction succeeds; getLocalBase() returns this
        // instance, and isAudioAvailable() checks it for null.
        localBase=this;
	}

    /**
     * Returns reference to LocalBase.
     */
    public static LocalBase getLocalBase() {
        // Not synchronized: two threads calling this at once with no instance yet could each
        // construct a LocalBase, and the second would replace the first.
        if (localBase==null) {
            localBase=new LocalBase();
        }
        return localBase;
	}

    /**
     * Initialisation of the plugin when started first time.
     * Requested by the Netscape Java interpreter.
     */
    public void init() {
        Log.out.println("LocalBase.init()", 2);
	}

    /**
     * Destructor, called when the plugin finishes.
     */
    public void destroy() {
	    Log.out.println("LocalBase.destroy()", 2);
	    ca.terminated();
	    ca=null;
	    reg=null;
	}

    /**
     * Connects the plugin with the Central Server and with the
     * Control Applet.
     */
    public synchronized void connect() {
        Log.out.println("LocalBase.connect()", 2);
		// Privileges must be enabled before the associations are set up, because the objects
		// created here may open network connections.
		PrivilegeManager.enablePrivilege("30Capabilities");

	    // Order matters: the Registrar gets the applications list first, so registerApplet and
	    // related calls can add handles. The three objects are then wired to each other in turn.
	    LocalApplications apps=new LocalApplications();
	    reg.initAssociations(apps);
	    CentralServer cs=new CentralServer();
	    ca.initAssociations(this,cs,apps,reg);
	    cs.initAssociations(ca, apps);
	    apps.initAssociations(ca,cs);
	    Log.out.println("LocalBase.connect(): end", 2);
	}

    /**
     * Start an application.
     */
    public synchronized void startApplication(String applet,
            int aid, int sid, int rigths, int protocol) {
		runApplication(applet,aid,sid,rigths,protocol);
	}

    /**
     * Add a script reference to list of applications.
     * Requested from the JavaScript.
     */
    public ScriptHandle addScript(JSObject scr, String aid, String sid, String at) {
        return reg.registerScript(scr, aid, sid, at);
	}

    /**
     * Native function for starting the local applet.
     */
    private native int runApplication(String applet,
            int aid, int sid, int rigths, int protocol);

    /**
     * Native function for retrieving the Central Server's hostname.
     */
    private native String getServerHost();

    /**
     * Native function for retrieving the Central Server's port number.
     */
    private native int getServerPort();

    /**
     * Native functions retrieving own local port.
     */
	private native int getLocalPort();

    /**
     * Native functions determining if audio is available
     */
    private native int audioAvailable();
    public static boolean isAudioAvailable() {
        // With no plugin instance there is nothing to ask, so audio is assumed to be available.
        if (localBase==null) {
            return true;
        } else {
            // The native call returns 1 when audio is present; any other value means it is not.
            return localBase.audioAvailable() == 1;
        }
    }

    /**
     * Returns version of the plugin etc.
     */
    public static String getPluginVersion() {
        return "2.0.0.9";
    }

}
