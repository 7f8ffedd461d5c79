package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * MASK: handed to the control applet as it came.
 */
public class MaskMessage extends OpaqueMessage {

  public MaskMessage(DataInputStream in) throws IOException {
    // Body bytes are kept as read and written back unchanged.
    super(Const.MASK, in);
  }
}
