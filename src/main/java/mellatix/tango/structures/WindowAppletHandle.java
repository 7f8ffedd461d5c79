package mellatix.tango.structures;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.test.Log;

/**
 * A representation of a Window Application in the TANGO environment.
 * It implements window termination, what is why it overloads
 * some of the basic Application Handle classes.
 *
 * @see         mellatix.tango.structures.LocalApplications
 * @see         mellatix.tango.threads.AppThreadIn
 */

public class WindowAppletHandle extends AppletHandle {
    private static final String CL="WindowAppletHandle";

    /**
     * Constructor.
     *
     * @param app     a reference to the applet
     * @param aid     Application ID
     * @param lapps   local applications list
     */
	public WindowAppletHandle(AppletBaseInterf app,
			int aid,LocalApplications lapps) {
        super(app,aid,lapps);
	}

	/**
	 * Closes the applet's window: through JavaScript in Netscape,
	 * otherwise by posting a window closing event.
	 */
	protected void caTermination() {
	    Log.out.println("WindowAppletHandle.caTermination(): before thread start", 2);
	    // In Netscape the window is closed through JavaScript on the top frame. Elsewhere,
	    // getJSWindow() is expected to return an AWT Window, which receives a closing event.
	    if (Const.inNetscape()) {
            Log.out.println("WindowAppletHandle.caTermination(): initiated", 2);
	        JSObject w=(JSObject)app.getJSWindow();
	        if (w==null) {
                 Log.out.println("WindowAppletHandle.caTermination(): unable to get reference to window!", 2);
	             return;
	        }
            Log.out.println("WindowAppletHandle.caTermination(): window retrieved", 2);
	        // Closing "top" rather than w closes the whole browser window, not just the frame that
	        // holds the applet.
	        JSObject top=(JSObject)w.getMember("top");
	        if (top==null) {
                Log.out.println("WindowAppletHandle.caTermination(): unable to get reference to \"top\"!", 2);
                return;
	        }
	        Log.out.println("WindowAppletHandle.caTermination(): about to close the window", 2);
	        top.eval("close();");
                Log.out.println("WindowAppletHandle.caTermination(): window closed", 2);
	    } else {
	        Window w=(Window)app.getJSWindow();
		Log.out.println("WINDOW:"+w.hashCode(), 2);
		WindowEvent we=new WindowEvent(w,
		    WindowEvent.WINDOW_CLOSING);
		// Posting to the event queue runs the close asynchronously on the AWT thread, so the
		// window may still be open when this method returns.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent
		    (we);
	    }
	    Log.out.println("WindowAppletHandle.caTermination(): thread finished", 2);
	}
}
