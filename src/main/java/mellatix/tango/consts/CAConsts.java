/*
 * Defines the byte codes used within CA: message types 1 to 8, answers 10 to 12, broadcast data
 * 50, events 60 to 63 and further codes 121 to 126. No two codes are equal, so toString can switch
 * on them and turn a code back into its constant name.
 */
package mellatix.tango.consts;

/**
 * CAConstants that are only used within CA.
 */
public class CAConsts {

  /** type */
  public static final byte ISMASTER     = 1;
  /** type */
  public static final byte USERNAME     = 2;
  /** type */
  public static final byte MASTERNAME   = 3;
  /** type */
  public static final byte HOSTNAME     = 4;
  /** type */
  public static final byte PARTICIPANTS = 5;
  /** type */
  public static final byte ACTIVEUSERS  = 6;
  /** type */
  public static final byte LOCALAPPS    = 7;
  /** type */
  public static final byte DATAPASS     = 8;

  /** answer */
  public static final byte YES      = 10;
  /** answer */
  public static final byte NO       = 11;
  /** answer */
  public static final byte TERMINATE= 12;

  /** Message type for data broadcast to all clients. */
  public static final byte DEFCON_DATA = 50;

  /**
   * Codes 121 to 126 lie above every other value here and stay distinct from them, which each case
   * in toString needs.
   */
  public static final byte AUDIO_OFF   = 121;
  public static final byte FOCUS       = 122;
  public static final byte AUDIO_ON    = 123;

  public static final byte PARTIPUID   = 125;
  public static final byte CROSS       = 126;

  // events
  public static final byte JOIN        = 60;
  public static final byte NEW         = 61;
  public static final byte LEAVE       = 62;
  public static final byte DELETE      = 63;

  /** Returns the name of the given constant, or "UNDEFINED". */
  public static String toString(byte i) {
    String result = null;
    switch (i) {
      case ISMASTER:     result = "ISMASTER";     break;
      case USERNAME:     result = "USERNAME";     break;
      case MASTERNAME:   result = "MASTERNAME";   break;
      case PARTICIPANTS: result = "PARTICIPANTS"; break;
      
      case TERMINATE:    result = "TERMINATE";  break;

      case FOCUS:        result = "FOCUS";        break;
      case PARTIPUID:    result = "PARTIPUID";    break;
      case CROSS:        result = "CROSS";        break;

      case JOIN:         result = "JOIN";         break;
      case NEW:          result = "NEW";          break;
      case LEAVE:        result = "LEAVE";        break;
      case DELETE:       result = "DELETE";       break;

      // Codes without a case, such as HOSTNAME (4), YES (10), DEFCON_DATA (50) or AUDIO_ON (123),
      // land here along with 0, so toString((byte) 4) gives "UNDEFINED".
      case 0: default:   result = "UNDEFINED";
    }
    return result;
  }
}
