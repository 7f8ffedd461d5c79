package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * JANS: handed to the control applet as it came.
 */
public class JansMessage extends OpaqueMessage {

  public JansMessage(DataInputStream in) throws IOException {
    // Body is kept as raw bytes and never parsed here.
    super(Const.JANS, in);
  }
}
