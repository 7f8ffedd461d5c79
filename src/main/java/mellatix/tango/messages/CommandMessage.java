package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * COMMAND: handed to the control applet as it came.
 */
public class CommandMessage extends OpaqueMessage {

  public CommandMessage(DataInputStream in) throws IOException {
    // The caller has already read the type; this reads the length-prefixed body.
    super(Const.COMMAND, in);
  }
}
