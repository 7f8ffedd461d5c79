package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * RJOIN: handed to the control applet as it came.
 */
public class RjoinMessage extends OpaqueMessage {

  public RjoinMessage(DataInputStream in) throws IOException {
    // Body bytes are passed on untouched to the control applet.
    super(Const.RJOIN, in);
  }
}
