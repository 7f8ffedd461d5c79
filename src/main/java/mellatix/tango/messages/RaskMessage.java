package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * RASK: handed to the control applet as it came.
 */
public class RaskMessage extends OpaqueMessage {

  public RaskMessage(DataInputStream in) throws IOException {
    // The caller has already read the type; only the body remains.
    super(Const.RASK, in);
  }
}
