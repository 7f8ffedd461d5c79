/*
 * Runs a page script through LocalBase.addScript. Each ScriptHandle put becomes an EVENT that the
 * test echoes back to reach the page's Tango_ functions. Master and window requests go to the
 * control applet, and its answers reach the page. Every callback is pushed onto calls, and
 * nextCall waits on them by index.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;

/** Page scripts registered through LocalBase.addScript. */
public class PageScriptTest extends PluginTestBase {

  static final String PAGE =
      "var calls = [];"
      + "function record(s) { calls.push(s); }"
      + "function Tango_receive(m) { record('receive ' + m); }"
      + "function Tango_receiveString(t, m) { record('string ' + t + ' ' + m); }"
      + "function Tango_receiveBytes(t, b) { record('bytes ' + t + ' ' + b.length + ' ' + b[1]); }"
      + "function Tango_setMaster() { record('master'); }"
      + "function Tango_setSlave() { record('slave'); }"
      + "function Tango_respondWindows(n, s) { record('window ' + n + ' ' + s); }"
      + "function Tango_finish() { record('finish'); }"
      + "function focus() { record('focus'); }";

  /** waits for the page's next call */
  static String nextCall(JSObject page, int index) throws InterruptedException {
    // Polls up to 50 times at 100 ms apart, about five seconds in all, and gives null if the call
    // never comes.
    for (int i = 0; i < 50; i++) {
      if (((Number) page.eval("calls.length")).intValue() > index)
        return (String) page.eval("calls[" + index + "]");
      Thread.sleep(100);
    }
    return null;
  }

  @Test
  public void pageScript() throws Exception {
    // Turned off so that the master request below is answered by hand.
    autoAnswer = false;
    JSObject page = JSObject.open(PAGE, null);
    ScriptHandle script = lb.addScript(page, "12", "1", "0");
    fromServer(Const.STARTED);
    expect("add 12 1 0");

    script.putMessage("hi");
    script.putStringMessage("5", "s");
    script.putBytesMessage("7", new byte[] {1, 2});
    // Plain messages carry -128 first, string type 5 becomes -5 and bytes type 7 stays 7.
    byte[][] sent = {{-128, 'h', 'i'}, {-5, 's'}, {7, 1, 2}};
    for (int i = 0; i < sent.length; i++) {
      EventMessage em = (EventMessage) fromServer(Const.EVENT);
      assertEquals(12, em.getAID());
      assertArrayEquals(sent[i], em.getData());
      server.send(em);
    }
    assertEquals("receive hi", nextCall(page, 0));
    assertEquals("string 5 s", nextCall(page, 1));
    assertEquals("bytes 7 2 2", nextCall(page, 2));

    script.askMaster();
    expect("app 12 30 [1]");
    ca.sendCABToApp(12, new AppEventMessage(Const.CONTROL, new byte[] {1, 10}));
    assertEquals("master", nextCall(page, 3));

    script.askWindows();
    // 0xcb as a signed byte is -53; the answer starts with that byte, then a count and that many
    // name and document pairs written with writeUTF.
    expect("app 12 30 [-53]");
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buf);
    out.writeByte(0xcb);
    out.writeInt(2);
    out.writeUTF("chat");
    out.writeUTF("chat.html");
    out.writeUTF("board");
    out.writeUTF("board.html");
    ca.sendCABToApp(12, new AppEventMessage(Const.CONTROL, buf.toByteArray()));
    assertEquals("window chat chat.html", nextCall(page, 4));
    assertEquals("window board board.html", nextCall(page, 5));

    ca.setFocus(12);
    assertEquals("focus", nextCall(page, 6));
    ca.finish(12);
    assertEquals("finish", nextCall(page, 7));
  }

  @Test
  public void nonNumericAidGivesNull() {
    assertNull(lb.addScript(JSObject.open(PAGE, null), "x", "1", "0"));
  }
}
