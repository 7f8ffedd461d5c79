package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.interfaces.PureJavaInterface;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;

/**
 * The plug-in as its host creates it (one per test JVM): a control applet and
 * a pure-Java container that record what they are handed, and the test
 * playing the central server.
 */
public abstract class PluginTestBase {

  /**
   * Static: every test in the JVM reads the same queue, so an event left unread breaks the next
   * expect.
   */
  static final LinkedBlockingQueue events = new LinkedBlockingQueue();
  static LocalBase lb;
  static ControlApplication ca;
  static Net server;
  /** whether the control applet answers the requests of TAgents */
  static boolean autoAnswer = true;
  /** the page of the control applet */
  static JSObject caWindow;
  /** the server's end of the connection, for raw frames */
  static Socket central;

  static class ControlApplet implements ControlAppletBaseInterf {
    public void addApplication(int aid, int sid, int rights) { events.add("add " + aid + " " + sid + " " + rights); }
    public void removeApplication(int aid) { events.add("remove " + aid); }
    public void receiveServer(Message m) { events.add("server " + m.getType()); }
    public void receiveApp(int aid, Message m) {
      byte[] data = ((AppEventMessage) m).getData();
      // Recorded as "app <aid> <type> [<data>]".
      events.add("app " + aid + " " + m.getType() + " " + Arrays.toString(data));
      // answers the ISMASTER request: yes; PARTIPUID: ben is 41, jo is 42
      if (!autoAnswer)
        return;
      // Every request reaching here must carry at least one byte.
      if (data[0] == 1)
        ca.sendCABToApp(aid, new CAppAnswerEventMessage(new byte[] {1, 10}));
      if (data[0] == 125)
        ca.sendCABToApp(aid, new CAppAnswerEventMessage(partipuids()));
    }
    public void error(int code) { events.add("error " + code); }
    public Object getJSWindow() { return caWindow; }
    public String getDefaultContent(String name) { return "content-" + name + ".html"; }
  }

  static class Container extends PureJavaInterface {
    public String getHost() { return "localhost"; }
    public int getServerPort() { return 0; }
    /**
     * Valid only once startPlugin has assigned lb.
     */
    public int getLocalPort() { return lb.reg.getLocalPort(); }
    public void startApplet(String doc, String window) { events.add("applet " + doc + " " + window); }
    public void startApplication(String name, int a, int b, int c) {
      events.add("application " + name + " " + a + " " + b + " " + c);
    }
    public void quit() { events.add("quit"); }
  }

  static byte[] partipuids() {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buf);
    try {
      out.writeByte(125);
      out.writeInt(41);
      out.writeUTF("ben");
      out.writeInt(42);
      out.writeUTF("jo");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return buf.toByteArray();
  }

  @BeforeClass
  public static void startPlugin() throws Exception {
    PureJavaInterface.pji = new Container();
    lb = LocalBase.getLocalBase();
    lb.init();
    // reg exists only after init.
    ca = lb.reg.registerCA(new ControlApplet());
    server = connectServer();
  }

  /** opens the plug-in's connection to a central server played by the test */
  static Net connectServer() throws Exception {
    ServerSocket ss = new ServerSocket(0);
    ca.openConnection("localhost", ss.getLocalPort());
    Socket s = ss.accept();
    // A read timeout, so a missing message fails fromServer instead of hanging.
    s.setSoTimeout(5000);
    ss.close();
    central = s;
    return new Net(s);
  }

  /** the next event; the EmptyMessage that ends the control applet's queue is passed over */
  static void expect(String event) throws InterruptedException {
    Object next;
    do {
      // Null after 5 s, which fails the assert.
      next = events.poll(5, TimeUnit.SECONDS);
    } while (("server " + Const.UNDEFINED).equals(next));
    assertEquals(event, next);
  }

  static void expectNothing() throws InterruptedException {
    // 500 ms without an event counts as none.
    assertNull(events.poll(500, TimeUnit.MILLISECONDS));
  }

  /** the server accepts the login: LOGACC with the UID */
  static void logacc(int uid) throws Exception {
    DataOutputStream out = new DataOutputStream(central.getOutputStream());
    out.writeInt(Const.LOGACC);
    out.writeInt(uid);
    expect("server " + Const.LOGACC);
  }

  static Message fromServer(int type) throws Exception {
    Message m = server.receive();
    assertEquals(type, m.getType());
    return m;
  }

  /** a local program registering on the local port with a plain socket */
  static Socket program(int aid) throws Exception {
    Socket s = new Socket("localhost", lb.reg.getLocalPort());
    s.setSoTimeout(5000);
    DataOutputStream out = new DataOutputStream(s.getOutputStream());
    // Registration is three ints: aid, session 1, rights 0.
    out.writeInt(aid);
    out.writeInt(1);
    out.writeInt(0);
    expect("add " + aid + " 1 0");
    // a control request, once the agent reads the program's messages
    new AppEventMessage(Const.CONTROL, new byte[] {0}).send(out);
    expect("app " + aid + " 30 [0]");
    return s;
  }
}
