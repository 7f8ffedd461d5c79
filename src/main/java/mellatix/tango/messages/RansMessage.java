package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * RANS: handed to the control applet as it came.
 */
public class RansMessage extends OpaqueMessage {

  public RansMessage(DataInputStream in) throws IOException {
    // Reads the length-prefixed body that follows the type.
    super(Const.RANS, in);
  }
}
