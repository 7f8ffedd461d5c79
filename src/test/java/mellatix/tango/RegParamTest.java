package mellatix.tango;

import static org.junit.Assert.*;

import org.junit.Test;

import netscape.javascript.JSObject;

/** Registration parameters read from the window names. */
public class RegParamTest {

  @Test
  public void windowApplet() throws Exception {
    RegParam p = new RegParam(JSObject.open("var name = 'win12_3_4'; var top = this;", null));
    assertEquals(12, p.aid);
    assertEquals(3, p.sid);
    assertEquals(4, p.at);
    assertFalse(p.inf);
    assertNull(p.pre);
  }

  @Test
  public void frameApplet() throws Exception {
    RegParam p = new RegParam(JSObject.open(
        "var name = 'win5_2_9_chat'; var top = { name: 'main' };", null));
    assertEquals(5, p.aid);
    assertEquals(2, p.sid);
    assertEquals(9, p.at);
    assertTrue(p.inf);
    assertEquals("win5_2_9_chat", p.pre);
  }

  @Test(expected = TangoException.class)
  public void corruptedWindowName() throws Exception {
    new RegParam(JSObject.open("var name = 'winx_3_4'; var top = this;", null));
  }
}
