package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * JASK: handed to the control applet as it came.
 */
public class JaskMessage extends OpaqueMessage {

  public JaskMessage(DataInputStream in) throws IOException {
    // Only the length-prefixed body is read; the type comes from the caller.
    super(Const.JASK, in);
  }
}
