package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * LOGIN: handed to the control applet as it came.
 */
public class LoginMessage extends OpaqueMessage {

  public LoginMessage(DataInputStream in) throws IOException {
    super(Const.LOGIN, in);
  }
}
