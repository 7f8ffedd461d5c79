/*
 * Drives TLAgentApplet against the plug-in from PluginTestBase, with Rhino-run page scripts as the
 * browser windows. Each test opens a page whose window name gives aid, session and rights, then
 * checks the add event and the traffic to and from the test server. It also checks the window
 * calls the control application makes and a TAgent that handles participant lists and selective
 * sends through an applet.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import netscape.javascript.JSObject;

import mellatix.tango.TAgent;
import mellatix.tango.TAgentJS;
import mellatix.tango.TControlListener;
import mellatix.tango.TLAgentApplet;
import mellatix.tango.TLListener;
import mellatix.tango.consts.Const;
import mellatix.tango.extras.BvListener;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.GroupEventMessage;
import mellatix.tango.messages.Message;

/** Applets registered through TLAgentApplet, from page windows. */
public class AppletTest extends PluginTestBase {

  /**
   * One object takes all three listener roles and queues each call as a string in arrival order;
   * next waits up to five seconds and gives null on timeout, which then fails the assertion.
   */
  static class Recorder implements TLListener, TControlListener, BvListener {
    LinkedBlockingQueue got = new LinkedBlockingQueue();
    public void receive(AppEventMessage m) { got.add(m); }
    public void masterChanged(boolean master, String name) { got.add("master " + master); }
    public void participantJoined(String name) { got.add("joined " + name); }
    public void participantLeft(String name) { got.add("left " + name); }
    public void connected(String text, int rc, int rpid) { got.add("connected " + text + " " + rc + " " + rpid); }
    public void participantJoined(String text, int rc, int rpid) { got.add("new " + text + " " + rc + " " + rpid); }
    public void participantLeft(String text, int rc, int rpid) { got.add("delete " + text + " " + rc + " " + rpid); }
    public void disconnected() { got.add("disconnected"); }
    Object next() throws InterruptedException { return got.poll(5, TimeUnit.SECONDS); }
  }

  static byte[] bytes(Message m) throws Exception {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    m.send(new DataOutputStream(buf));
    return buf.toByteArray();
  }

  @Test
  public void windowApplet() throws Exception {
    JSObject page = JSObject.open(
        "var name = 'win5_2_9'; var top = this; var document = { cover: { visibility: 'show' } };", null);
    TLAgentApplet applet = new TLAgentApplet(page);
    fromServer(Const.STARTED);
    expect("add 5 2 9");
    assertEquals(2, applet.getSessionId());
    assertEquals("hide", page.eval("document.cover.visibility"));

    Recorder r = new Recorder();
    applet.setTLListener(r);
    applet.send(new AppEventMessage(Const.DATA, new byte[] {4}));
    EventMessage em = (EventMessage) fromServer(Const.EVENT);
    assertEquals(5, em.getAID());
    assertArrayEquals(new byte[] {4}, em.getData());
    // An EVENT from the server for aid 5 reaches the listener as an AppEventMessage of type DATA
    // with the same bytes.
    server.send(new EventMessage(5, new byte[] {1, 2}));
    AppEventMessage m = (AppEventMessage) r.next();
    assertEquals(Const.DATA, m.getType());
    assertArrayEquals(new byte[] {1, 2}, m.getData());

    applet.exit();
    expect("remove 5");
  }

  @Test
  public void frameApplet() throws Exception {
    // The frame's window name ends in a suffix, here chat. On finish the plug-in reopens that
    // frame with the control applet's default content for the suffix, content-chat.html, which the
    // page's open function records.
    JSObject frame = JSObject.open("var name = 'win6_2_9_chat'; var top = { name: 'main' };"
        + "var opened = null; function open(u, n, f) { opened = u + ' ' + n; }", null);
    new TLAgentApplet(frame);
    fromServer(Const.STARTED);
    expect("add 6 2 9");
    ca.finish(6);
    assertEquals("content-chat.html win6_2_9_chat", frame.eval("opened"));

    TLAgentApplet given = new TLAgentApplet(frame, "win_board", 3, 7, 1);
    fromServer(Const.STARTED);
    expect("add 7 3 1");
    assertEquals(3, given.getSessionId());
  }

  @Test
  public void startAppletInFrame() throws Exception {
    caWindow = JSObject.open("var top = this; var opened = null;"
        + "var chat = { window: { name: 'chat', open: function(u, n, f) { opened = u + ' ' + n; } } };", null);
    ca.startAppletInFrame("http://host/a.html", 5, 2, 9, "chat");
    assertEquals("win5_2_9_chat", caWindow.eval("chat.window.name"));
    assertEquals("http://host/a.html win5_2_9_chat", caWindow.eval("opened"));
  }

  @Test
  public void pageAgentThroughThePlugin() throws Exception {
    assertNotNull(TAgentJS.createTAgentJS(JSObject.open("var name = 'win30_1_0'; var top = this;", null)));
    fromServer(Const.STARTED);
    expect("add 30 1 0");
  }

  @Test(timeout = 20000)
  public void agentOverAnApplet() throws Exception {
    TAgent agent = new TAgent(new TLAgentApplet(JSObject.open("var name = 'win8_1_0'; var top = this;", null)));
    fromServer(Const.STARTED);
    expect("add 8 1 0");
    Recorder r = new Recorder();
    agent.addTControlListener(r);
    agent.addBvListener(r);

    // Type 5 answers carry names, each after a length byte. The first list, ben alone, records
    // nothing, because the next event is joined jo. Dropping ben from the third list gives left
    // ben.
    ca.sendCABToApp(8, new CAppAnswerEventMessage(new byte[] {5, 3, 'b', 'e', 'n'}));
    ca.sendCABToApp(8, new CAppAnswerEventMessage(new byte[] {5, 3, 'b', 'e', 'n', 2, 'j', 'o'}));
    assertEquals("joined jo", r.next());
    ca.sendCABToApp(8, new CAppAnswerEventMessage(new byte[] {5, 2, 'j', 'o'}));
    assertEquals("left ben", r.next());

    // Answers of types 60 to 63 reach the BvListener calls; Recorder prints the text, then rc,
    // then rpid.
    ca.sendCABToApp(8, new CAppAnswerEventMessage(new byte[] {60, 0, 0, 0, 0, 4, 0, 0, 0, 1, 2, 'o', 'k'}));
    assertEquals("connected ok 1 4", r.next());
    ca.sendCABToApp(8, new CAppAnswerEventMessage(new byte[] {61, 0, 0, 0, 5, 0, 0, 0, 2, 2, 'j', 'o'}));
    assertEquals("new jo 2 5", r.next());
    ca.sendCABToApp(8, new CAppAnswerEventMessage(new byte[] {63, 0, 0, 0, 6, 0, 0, 0, 3, 2, 'j', 'o'}));
    assertEquals("delete jo 3 6", r.next());
    ca.sendCABToApp(8, new CAppAnswerEventMessage(new byte[] {62}));
    assertEquals("disconnected", r.next());

    // The name jo is resolved through a request with data byte 125, which ControlApplet answers
    // with ben 41 and jo 42. The group event therefore goes to 42, with -128 before the data byte
    // 9.
    agent.selectiveSend(new String[] {"jo"}, new byte[] {9});
    expect("app 8 30 [125]");
    assertArrayEquals(bytes(new GroupEventMessage(8, new int[] {42}, new byte[] {-128, 9})),
        bytes(fromServer(Const.GROUP_EVENT)));
  }

  @Test
  public void browserBranches() throws Exception {
    String vendor = System.getProperty("java.vendor");
    // This vendor value selects the branches under test for focus, opening and closing; finally
    // restores it for later tests.
    System.setProperty("java.vendor", "Netscape Communications Corporation");
    try {
      JSObject page = JSObject.open("var name = 'win40_1_0'; var top = this; var calls = [];"
          + "function focus() { calls.push('focus'); } function close() { calls.push('close'); }"
          + "function open(u, n, f) { calls.push(u + ' ' + n); }", null);
      new TLAgentApplet(page);
      fromServer(Const.STARTED);
      expect("add 40 1 0");
      caWindow = page;
      ca.setFocus(40);
      ca.startApplet("http://host/b.html", 41, 1, 0, "200", "300", "10", "20");
      ca.finish(40);
      // Focus comes first, then the new window win41_1_0 opened from the page, then close on
      // finish.
      assertEquals("focus,http://host/b.html win41_1_0,close", page.eval("calls.join(',')"));
    } finally {
      System.setProperty("java.vendor", vendor);
    }
  }
}
