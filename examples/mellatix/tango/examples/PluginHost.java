package mellatix.tango.examples;

import java.io.File;
import java.io.IOException;

import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.interfaces.PureJavaInterface;
import mellatix.tango.messages.Message;
import mellatix.tango.structures.ControlApplication;
import mellatix.tango.structures.LocalBase;

/**
 * Plug-in host example: does the host's part for the plug-in, and no more.
 * It is the pure-Java container, creates the plug-in, registers a control
 * applet that prints what it is handed, connects to the central server and
 * destroys the plug-in at end of input.
 * <pre>
 *   LOCALBASE_PORT=port java -Djava.library.path=target ... PluginHost serverhost serverport
 * </pre>
 */
public class PluginHost extends PureJavaInterface implements ControlAppletBaseInterf {

	private String host;
	private int serverPort;
	private LocalBase lb;

	public static void main(String[] args) throws IOException {
		PluginHost host = new PluginHost();
		// host and serverPort are set before anything else, since getHost and getServerPort return
		// them as soon as the container is installed.
		host.host = args[0];
		host.serverPort = Integer.parseInt(args[1]);
		PureJavaInterface.pji = host;
		host.lb = LocalBase.getLocalBase();
		host.lb.init();
		ControlApplication ca = host.lb.reg.registerCA(host);
		// getLocalPort goes through lb, so it can only be called after lb is set above.
		System.out.println("local port " + host.getLocalPort());
		ca.openConnection(host.host, host.serverPort);
		// Blocks until end of standard input; any bytes read are thrown away.
		while (System.in.read() != -1)
			;
		host.lb.destroy();
	}

	// ---- the pure-Java container

	public String getHost() { return host; }
	public int getServerPort() { return serverPort; }
	public int getLocalPort() { return lb.reg.getLocalPort(); }

	public void startApplet(String doc, String param) {
		System.out.println("would open " + doc + " in window " + param);
	}

	/** starts the class as a program that registers with TLAgentApplication(String[]) */
	public void startApplication(String name, int aid, int sid, int rights) {
		try {
			// Starts the same java binary with the same class path. The arguments follow the
			// "local aid sid flags port" form, which TLAgentApplication reads from index 1. The
			// child shares this process's standard streams and is not waited for.
			new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--limit-modules", "java.se", "-cp", System.getProperty("java.class.path"), name,
				"local", "" + aid, "" + sid, "" + rights, "" + getLocalPort()).inheritIO().start();
		} catch (IOException e) {
			// A failure to start is only printed; the caller is not told.
			System.err.println("cannot start " + name + ": " + e);
		}
	}

	public void quit() {
		// Ends the whole JVM at once, so the destroy call at the end of main is not reached.
		System.exit(0);
	}

	// ---- the control applet

	public void addApplication(int appId, int appType, int appVersion) {
		System.out.println("addApplication " + appId + " " + appType + " " + appVersion);
	}

	public void removeApplication(int appId) {
		System.out.println("removeApplication " + appId);
	}

	public void receiveServer(Message msg) {
		System.out.println("receiveServer " + msg.getClass().getName());
	}

	public void receiveApp(int appId, Message msg) {
		System.out.println("receiveApp " + appId + " " + msg);
	}

	public void error(int errcode) {
		System.out.println("error " + errcode);
	}

	/**
	 * This host has no script window, so it always answers null.
	 */
	public Object getJSWindow() {
		return null;
	}

	public String getDefaultContent(String appName) {
		System.out.println("getDefaultContent " + appName);
		// Every application name gets the same blank page.
		return "about:blank";
	}
}
