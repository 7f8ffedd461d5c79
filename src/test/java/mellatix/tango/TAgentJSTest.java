/*
 * Drives two JavaScript-facing agents over the development relay server. Each page is simulated by
 * JSObject.open on a script that records received data and master changes in page variables, and
 * the tests read those variables back. A second test checks that creation returns null when
 * nothing listens on the port.
 */
package mellatix.tango;

import static org.junit.Assert.*;

import org.junit.Test;

import netscape.javascript.JSObject;

import mellatix.tango.fake.TServerFake;
import mellatix.tango.fake.TServerFakeTest;

/** Two pages in a session over the development server. */
public class TAgentJSTest {

  /**
   * setTimeout is replaced by an immediate eval, so any code handed to it runs at once.
   * Tango_receive pushes each message onto got.
   */
  static final String PAGE =
      "var got = []; var changed = null;"
      + "function setTimeout(code, delay) { eval(code); }"
      + "function Tango_receive(m) { got.push(m); }"
      + "function Tango_masterChanged(master, name) { changed = master + ' ' + name; }";

  /**
   * Polls the expression up to 50 times, 100 ms apart (about five seconds), and returns the first
   * non-null value, or null.
   */
  static Object waitFor(JSObject page, String expr) throws InterruptedException {
    for (int i = 0; i < 50; i++) {
      Object v = page.eval(expr);
      if (v != null)
        return v;
      Thread.sleep(100);
    }
    return null;
  }

  /** the page's own use of a value a getter returned */
  static Object use(JSObject page, JSObject value, String expr) {
    // Puts the value into the page variable r, so the expression uses it the way page script
    // would.
    page.setMember("r", value);
    return page.eval(expr);
  }

  @Test
  public void pagesInASession() throws Exception {
    TServerFake server = TServerFakeTest.start();
    int port = TServerFakeTest.port(server);
    JSObject page1 = JSObject.open(PAGE, null), page2 = JSObject.open(PAGE, null);
    TAgentJS a = TAgentJS.createTAgentFakeJS(page1, "localhost", Integer.valueOf(port));
    for (int i = 0; i < 50 && !a.isMaster(); i++)
      Thread.sleep(100);
    TAgentJS b = TAgentJS.createTAgentFakeJS(page2, "localhost", Integer.valueOf(port));
    b.addTDataListenerJS(page2);
    b.addTControlListenerJS(page2);

    // Quotes, a backslash, a newline and a carriage return must all arrive in the other page
    // unchanged.
    String text = "say \"hi\", it's a\\b\nnext\rline";
    a.sendJS(text);
    assertEquals(text, waitFor(page2, "got[0]"));

    assertEquals("ben", use(page1, a.getUserNameJS(), "r + ''"));
    assertEquals("jerry", use(page2, b.getMasterNameJS(), "r + ''"));
    assertEquals("2:ben,jerry", use(page2, b.getParticipantNamesJS(), "r.length + ':' + r.join(',')"));
    assertEquals(Boolean.TRUE, use(page1, a.isMasterJS(), "r == true"));
    assertEquals(Boolean.FALSE, use(page2, b.isMasterJS(), "r == true"));

    b.removeTDataListenerJS(page2);
    a.sendJS("unheard");
    Thread.sleep(300);
    assertEquals(1, ((Number) page2.eval("got.length")).intValue());

    a.exitJS();
    assertEquals("true ben", waitFor(page2, "changed"));
    b.exitJS();
  }

  @Test
  public void noServerGivesNull() throws Exception {
    // Binding and closing an ephemeral port yields a port with most likely nothing listening on
    // it.
    java.net.ServerSocket s = new java.net.ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    assertNull(TAgentJS.createTAgentFakeJS(JSObject.open(PAGE, null), "localhost", Integer.valueOf(port)));
  }
}
