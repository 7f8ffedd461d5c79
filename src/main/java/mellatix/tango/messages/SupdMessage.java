package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * SUPD: handed to the control applet as it came.
 */
public class SupdMessage extends OpaqueMessage {

  public SupdMessage(DataInputStream in) throws IOException {
    // Reads the int length and that many bytes after the type.
    super(Const.SUPD, in);
  }
}
