package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.consts.Const;

/**
 * MASTER: handed to the control applet as it came.
 */
public class MasterMessage extends OpaqueMessage {

  public MasterMessage(DataInputStream in) throws IOException {
    // The type is fixed here; the caller has already consumed it.
    super(Const.MASTER, in);
  }
}
