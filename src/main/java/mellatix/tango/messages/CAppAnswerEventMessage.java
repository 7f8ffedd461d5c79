package mellatix.tango.messages;

import java.util.Vector;

import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;

/**
 *<PRE>
 *A CAppAnswerEventMessage:
 *     byte0:     answer type (see CAConsts)
 *     byte1-:    data
 *</PRE>
 */
public class CAppAnswerEventMessage extends AppEventMessage {
  private static final String CL = "CaAnswer";

  public CAppAnswerEventMessage(byte data[]) {
    super(Const.CONTROL,data);
  }

  /**
   * Empty data throws an ArrayIndexOutOfBoundsException here, before any try block.
   */
  private byte getSubType() {
    return super.getData()[0];
  }
  // reads length-prefixed strings starting after the answer type byte
  private Vector processData() {
    int len = super.getLen();
    // Uses super.getData() because this class overrides getData() to drop byte 0, which would
    // shift every offset here.
    byte[] data = super.getData();
    int i = 1;
    Vector vs = new Vector();
    while(i<len) {
      // Each entry is one length byte followed by that many bytes. For data {type, 3,'a','b','c',
      // 2,'x','y'} this yields "abc" then "xy".
      int l = data[i++];
      // The hibyte constructor turns each byte into one char with high byte 0.
      String s = new String(data,0,i,l);
      i = i+l;
      vs.addElement(s);
    }
    return vs;
  }

  /**
   * @return            AnsType
   * @see CAConsts
   */
  public byte getAnswerType() {
    return getSubType();
  }

  /**
   * @return     true if the LANAgent is running on master
   */ 
  public boolean isMaster() {
    if (getSubType()!=CAConsts.ISMASTER) {
      throw new RuntimeException(CAConsts.toString(getSubType())+"!="+
          CAConsts.toString(CAConsts.ISMASTER));
    };
    // Byte 1 holds the yes/no answer; any value other than YES gives false.
    return super.getData()[1]==CAConsts.YES;
  }

  /**
   * @return    mastername
   */
  public String getMastername() {
    if (getSubType()!=CAConsts.MASTERNAME) {
      throw new RuntimeException(CAConsts.toString(getSubType())+"!="+
          CAConsts.toString(CAConsts.MASTERNAME));
    };
    // Everything after the answer type byte is the name, one char per byte.
    return new String(super.getData(),0,1,getLen()-1);
  }

  /**
   * @return    username
   */
  public String getUsername() {
    if (getSubType()!=CAConsts.USERNAME) {
      throw new RuntimeException(CAConsts.toString(getSubType())+"!="+
          CAConsts.toString(CAConsts.USERNAME));
    };
    return new String(super.getData(),0,1,getLen()-1);
  }

  /**
   * @return the participants
   */
  public Vector getParticipants() {
    if (getSubType()!=CAConsts.PARTICIPANTS) {
      throw new RuntimeException(CAConsts.toString(getSubType())+"!="+
          CAConsts.toString(CAConsts.PARTICIPANTS));
    };
    return processData();
  }

  /**
   * @return  the data without the answer type byte, or null if failed
   */
  public byte[] getData() {
    // DATAPASS answers must not be read through this method.
    if(getSubType()==CAConsts.DATAPASS) {
      throw new RuntimeException("deprecated method");
    };
    // Data whose first byte is not DATAPASS still passes through here, with this line printed on
    // every call.
    System.out.println(CL+".getData(): this is a bigmess");
    byte x[] = null;
    try {
      byte y[] = super.getData();
      x = new byte[y.length-1];
      // Returns a copy without byte 0; on failure the stack trace is printed and null is returned.
      System.arraycopy(y,1,x,0,y.length-1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return x;
  }

  /**
   * No longer supported; always throws a RuntimeException.
   */
  public String getSender() {
    throw new RuntimeException("deprecated method");
  }

  /**
   * No longer supported; always throws a RuntimeException.
   */
  public String getHostname() {
    throw new RuntimeException("deprecated method");
  }

  /**
   * No longer supported; always throws a RuntimeException.
   */
  public Vector getActiveUsers() {
    throw new RuntimeException("deprecated method");
  }

  /**
   * No longer supported; always throws a RuntimeException.
   */
  public Vector getLocalApps() {
    throw new RuntimeException("deprecated method");
  }

  public String toString() {
    return CL+"@"+hashCode()+"["+CAConsts.toString(getSubType())+"]";
  }
}
