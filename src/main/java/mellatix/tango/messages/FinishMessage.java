package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * FINISH: handed to the control applet as it came.
 */
public class FinishMessage extends OpaqueMessage {

  public FinishMessage(DataInputStream in) throws IOException {
    // The stream is already past the type; only the body is read here.
    super(Const.FINISH, in);
  }
}
