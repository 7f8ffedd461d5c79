package mellatix.tango.messages;

import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;

/**
 *<PRE>
 *A CAppRequestEventMessage:
 *     byte0:     request type (see CAConsts)
 *     byte1-:    data
 *</PRE>
 */
public class CAppRequestEventMessage extends AppEventMessage {
  private static final String CL = "CaRequest";

  /**
   * Always a CONTROL message; byte 0 of data must be the request type, as in the ISMASTER request
   * from register().
   */
  public CAppRequestEventMessage(byte data[]) {
    super(Const.CONTROL,data);
  }

  private byte getSubType() {
    // getData() is not overridden in this class, so byte 0 is the request type.
    return getData()[0];
  }

  /**
   * No longer supported; always throws a RuntimeException.
   */
  public static byte[] prepareData(String name,byte[] data) {
    // Kept so existing callers still compile; any call fails at runtime.
    throw new RuntimeException("deprecated method");
  }

  /**
   * No longer supported; always throws a RuntimeException.
   */
  public static byte[] extractData(byte[] data, int offset) {
    throw new RuntimeException("deprecated method");
  }

  /**
   * No longer supported; always throws a RuntimeException.
   */
  public static String extractSender(byte[] data, int offset) {
    throw new RuntimeException("deprecated method");
  }

  public String toString() {
    return CL+"@"+hashCode()+"["+CAConsts.toString(getSubType())+"]";
  }
}
