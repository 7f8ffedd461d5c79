package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * LOGACC: the server accepted the login; carries the UID.
 */
public class LogaccMessage extends IntMessage {

  public LogaccMessage(DataInputStream in) throws IOException {
    // Built only from a stream; the UID is the single int body.
    super(Const.LOGACC, in);
  }
}
