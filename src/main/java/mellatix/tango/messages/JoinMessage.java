package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * JOIN: handed to the control applet as it came.
 */
public class JoinMessage extends OpaqueMessage {

  public JoinMessage(DataInputStream in) throws IOException {
    // The stream must be positioned just after the type int.
    super(Const.JOIN, in);
  }
}
