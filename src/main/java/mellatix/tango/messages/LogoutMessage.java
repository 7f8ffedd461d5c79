/*
 * LOGOUT message holding the leaving user's UID, either given directly or read as one int from a
 * stream.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * LOGOUT: the user with the UID leaves.
 */
public class LogoutMessage extends IntMessage {

  public LogoutMessage(int uid) {
    super(Const.LOGOUT, uid);
  }

  public LogoutMessage(DataInputStream in) throws IOException {
    super(Const.LOGOUT, in);
  }
}
