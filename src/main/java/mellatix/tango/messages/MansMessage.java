package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * MANS: handed to the control applet as it came.
 */
public class MansMessage extends OpaqueMessage {

  public MansMessage(DataInputStream in) throws IOException {
    // Reads the int length, then exactly that many body bytes.
    super(Const.MANS, in);
  }
}
