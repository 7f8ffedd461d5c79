package mellatix.tango;

import org.junit.Test;

import netscape.javascript.JSObject;

/** Registration parameters read from the window names. */
public class RegParamTest {

  @Test(expected = TangoException.class)
  public void corruptedWindowName() throws Exception {
    // The window name lacks the expected form, so the constructor must throw.
    new RegParam(JSObject.open("var name = 'winx_3_4'; var top = this;", null));
  }
}
