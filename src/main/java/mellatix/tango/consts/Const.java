package mellatix.tango.consts;

import mellatix.tango.test.Log;

/**
 * Constants used throughout the Java classes.
 */
public class Const {

  /** control message */
  public static final int COMMAND = 1;

  /** business logic message */
  public static final int FINISH = 2;
  /** business logic message */
  public static final int EVENT = 3;
  /** business logic message */
  public static final int RJOIN = 4;
  /** business logic message */
  public static final int RASK = 5;
  /** business logic message */
  public static final int RANS = 6;
  /** business logic message */
  public static final int SUPD = 7;
  /** business logic message */
  public static final int MASTER = 8;
  /** business logic message */
  public static final int MASK = 9;
  /** business logic message */
  public static final int MANS = 10;
  /** business logic message */
  public static final int LOGIN = 11;
  /** business logic message */
  public static final int LOGACC = 12;
  /** business logic message */
  public static final int LOGOUT = 13;
  /** business logic message */
  public static final int JOIN = 14;
  /** business logic message */
  public static final int JASK = 15;
  /** business logic message */
  public static final int JANS = 16;

  /**
   * Negative so it cannot clash with any positive message or status code.
   */
  public static final int UNDEFINED = -1;

  /** business logic message */
  public static final int ADDUPDATE = 23;
  /** business logic message */
  public static final int REMOVEUPDATE = 24;
  /** business logic message */
  public static final int MASTERUPDATE = 25;
  /** business logic message */
  public static final int LOGINUPDATE = 26;
  /** business logic message */
  public static final int LOGOUTUPDATE = 27;

  /** business logic "answer" */
  public static final int YES = 28;
  /** business logic "answer" */
  public static final int NO = 29;

  /** application control message */
  public static final int CONTROL = 30;
  /** application data message */
  public static final int DATA = 31;

  /**
   * Status codes run 34 to 44, but CONNBROKEN is 43 while CACLOSED starts at 37, so the numbers
   * are not in source order.
   */
  public static final int FILEWRONGFORMAT = 34;
  public static final int UNABLETOLISTEN = 35;
  /** TLogin.status: socket exception */
  public static final int UNABLETOCONNECT = 36;
  public static final int CONNBROKEN = 43;
  public static final int CACLOSED = 37;
  public static final int WINDOWCLOSED = 38;
  public static final int NONE = 39;
  public static final int TERMINATEDEND = 40;
  public static final int LOGOUTEND = 41;
  public static final int CONNECTIONEND = 42;
  public static final int STARTED = 44;
  /** Message.data is a hashtable */
  public static final int GROUP_EVENT = 50;
  /** ping the server */
  public static final int PING = 51;
  /** answer to PING */
  public static final byte OK = 52;
  /**
   * OK and TESTING are bytes yet share the int numbering; they widen to int in toString, so they
   * must not reuse another constant's value.
   */
  public static final byte TESTING = 49;

  /**
   * Negative values keep these apart from the positive message codes.
   */
  public static final int CRLAID = -7;
  /**
   * UNUSED has no case below and maps to "UNDEFINED_CONST".
   */
  public static final byte UNUSED = -127;
  /** Returned by TLogin.updateStatus upon timeout. */
  public static final int TIMEOUT = 53;
  /** TLogin.status */
  public static final int SERVERSWITCH = 54;

  /** Returns the name of the given constant, or "UNDEFINED_CONST". */
  public static String toString(int i) {
    String result = null;
    switch (i) {
      // Every case value must be distinct across the whole class, including the byte constants, or
      // this switch fails to compile.
      case COMMAND:    result = "COMMAND";    break;
      case FINISH:     result = "FINISH";     break;
      case EVENT:      result = "EVENT";      break;
      case RJOIN:      result = "RJOIN";      break;
      case RASK:       result = "RASK";       break;
      case RANS:       result = "RANS";       break;
      case SUPD:       result = "SUPD";       break;
      case MASTER:     result = "MASTER";     break;
      case MASK:       result = "MASK";       break;
      case MANS:       result = "MANS";       break;
      case LOGIN:      result = "LOGIN";      break;
      case LOGACC:     result = "LOGACC";     break;
      case LOGOUT:     result = "LOGOUT";     break;
      case JOIN:       result = "JOIN";       break;
      case JASK:       result = "JASK";       break;
      case JANS:       result = "JANS";       break;

      case ADDUPDATE:        result = "ADDUPDATE";        break;
      case REMOVEUPDATE:     result = "REMOVEUPDATE";     break;
      case MASTERUPDATE:     result = "MASTERUPDATE";     break;
      case LOGINUPDATE:      result = "LOGINUPDATE";      break;
      case LOGOUTUPDATE:     result = "LOGOUTUPDATE";     break;

      case YES:              result = "YES";              break;
      case NO:               result = "NO";               break;
      
      case CONTROL:          result = "CONTROL";          break;
      case DATA:             result = "DATA";             break;
      case FILEWRONGFORMAT:  result = "FILEWRONGFORMAT";  break;
      case UNABLETOLISTEN:   result = "UNABLETOLISTEN";   break;
      case CONNBROKEN:       result = "CONNBROKEN";      break;

      case CACLOSED:         result = "CACLOSED";         break;
      case WINDOWCLOSED:     result = "WINDOWCLOSED";     break;
      case NONE:             result = "NONE";             break;
      case TERMINATEDEND:    result = "TERMINATEDEND";    break;
      case LOGOUTEND:        result = "LOGOUTEND";        break;
      case CONNECTIONEND:    result = "CONNECTIONEND";    break;
      case STARTED:          result = "STARTED";          break;
      
      case GROUP_EVENT:      result = "GROUP_EVENT";      break;
      case PING:             result = "PING";             break;
      // OK is a byte constant; it widens to int here and must not equal any int case.
      case OK:               result = "OK";               break;
      case TESTING:          result = "TESTING";          break;
      case CRLAID:           result = "CRLAID";           break;
      case SERVERSWITCH:     result = "SERVERSWITCH";     break;

      case UNDEFINED:        result = "UNDEFINED";        break;
      default:               result = "UNDEFINED_CONST";
    }
    return result;
  }

  /**
   * Returns true if executed in Netscape Java VM.
   */
  public static boolean inNetscape() {
    try {
    // Throws if the property is unset or access is refused; the catch turns both into false.
    String s = System.getProperty("java.vendor").toLowerCase();
    // Matches any vendor string containing "netscape", case-insensitively, e.g. "Netscape
    // Communications Corporation".
    boolean netscape = s.indexOf("netscape") >= 0;
    Log.out.println("BROWSER" + s + ":" + netscape, 2);
    return netscape;
    } catch (Exception exc) {
      // reading java.vendor may be refused (e.g. by an applet security manager)
      return false;
    }
  }

}
