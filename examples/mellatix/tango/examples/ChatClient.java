package mellatix.tango.examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import mellatix.tango.TAgent;
import mellatix.tango.TControlListener;
import mellatix.tango.TDataListener;
import mellatix.tango.TLAgent;
import mellatix.tango.TLAgentApplication;
import mellatix.tango.fake.TLAgentFake;

/**
 * Client example: a session member that chats on the default channel.
 * <pre>
 *   ChatClient host port                 through a development server (TServerFake)
 *   ChatClient local aid sid flags port  through the local agent of a plug-in
 * </pre>
 * Prints the data it receives and the master changes, sends each line read
 * from standard input, and exits at end of input.
 */
public class ChatClient implements TDataListener, TControlListener {

	public static void main(String[] args) throws Exception {
		// With fewer than five arguments the host-port form is used, so args[0] and args[1] must
		// then be present or the array access throws.
		boolean fake = args.length < 5;
		// TLAgentApplication reads its arguments from index 1 on
		TLAgent tla = fake
			? new TLAgentFake(args[0], Integer.parseInt(args[1]))
			: new TLAgentApplication(args);
		TAgent agent = new TAgent(tla);
		ChatClient client = new ChatClient();
		agent.addTDataListener(client);
		agent.addTControlListener(client);
		// the development server answers at once; the plug-in asks its control applet
		if (fake)
			System.out.println("master: " + agent.isMaster());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// readLine returns null at end of input, which ends the loop and exits the agent. getBytes
		// uses the platform default charset, the same one receive decodes with.
		while ((line = in.readLine()) != null)
			agent.send(line.getBytes());
		agent.exit();
	}

	public void receive(byte[] data) {
		// Decoded with the platform default charset, matching getBytes in main.
		System.out.println("< " + new String(data));
	}

	public void masterChanged(boolean master, String masterName) {
		System.out.println("master: " + master + " (" + masterName + ")");
	}

	public void participantJoined(String participantName) {
		System.out.println("joined: " + participantName);
	}

	public void participantLeft(String participantName) {
		System.out.println("left: " + participantName);
	}
}
