/*
 * Writes the server's log as a PrintWriter with autoflush, held in two static handles, out and
 * err, that stay null until one of the init methods runs. Each init builds a single Log, on a file
 * or on standard output, and assigns it to both handles. The printX methods write one KEY=value
 * record per event. println(s, lv) and print(s, lv) write only when lv is at most the level given
 * to init. The string constants can be passed as the status fields of those records.
 */
package mellatix.tango.test;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 *  This class provides logging mechanism to the server.
 *
 */

public class Log extends PrintWriter
{
  /**
   * Stays null until init runs; after init, out and err refer to the same instance.
   */
  public static Log out = null;
  public static Log err = null;
  /**
   * Verbosity threshold fixed at construction: a leveled message is written only if its lv is less
   * than or equal to this.
   */
  private int level;
  public static final String OK = "OK";
  public static final String FAILED = "FAILED";
  public static final String LOCAL = "LOCAL";
  public static final String REMOTE = "REMOTE";
  public static final String NONE = "NONE";
  public static final String CONN_BROKEN = "CONNECTION_BROKEN";
  public static final String FAILED_DENIED = "FAILED_DENIED";
  public static final String FAILED_REMOTEDENIED = "FAILED_REMOTEDENIED";
  public static final String FAILED_PRESENT = "FAILED_PRESENT";
  public static final String TIMEOUT = "TIMEOUT";                       // timed out...
  public static final String FAILED_PASSWORD = "FAILED_PASSWORD";      // password file problems
  public static final String FAILED_LICENSE_EXPIRED = "FAILED_LICENSE_EXPIRED";
  public static final String FAILED_LIMIT_EXCEEDED = "FAILED_LIMIT_EXCEEDED"; 
  public static final String FAILED_INVALID_LICENSE = "FAILED_INVALID_LICENSE"; 
  public static final String FAILED_NO_LICENSE = "FAILED_NO_LICENSE"; 
  public static final String FAILED_PORT_BUSY = "FAILED_PORT_BUSY";     // Cannot initialize port
  public static final String FAILED_NO_PASSWDFILE = "FAILED_NO_PASSWDFILE";
  public static final String UNLIMITED = "UNLIMITED";
  public static final String UNDEFINED = "UNDEFINED";

  public static void init(String logFile, int lv) throws IOException
  {
    // The single-argument FileOutputStream truncates an existing file. If the file cannot be
    // opened, the exception leaves out and err unchanged.
    out = new Log(new FileOutputStream(logFile), lv);
    // err is only an alias, so error and normal output go to the same destination in the order
    // they are written.
    err = out;
  }
  
  public static void init(int lv) throws IOException
  {
    // Same setup as the file variant, but writes to standard output.
    out = new Log(System.out, lv);
    err = out;
  }

  /**
   * The true argument enables PrintWriter autoflush, which flushes on println but not on plain
   * print.
   */
  private Log(OutputStream f, int lv) throws IOException
  { super(f,true);
    level = lv;
  }

  /**
   * Writes three lines so the startup record stays readable.
   */
  public void printSERVER_INIT(String version, String machineName, String IP_address, 
    int port, String passwdFile, String companyName, String contactData, 
    String licenseExpiryDate, String applicationsLimit, String status, Date time)
  {
    // The startup record is split over three tagged lines, SERVER_INIT1 to SERVER_INIT3. The time
    // field is formatted with Date.toString.
    println("SERVER_INIT1: VERSION="+version+" HOST="+machineName+" IP="+IP_address+
      " PORT="+port+" STATUS="+status);
    println("SERVER_INIT2: PASSWORDS="+passwdFile+" EXPDATE="+licenseExpiryDate+
      " LIMIT="+applicationsLimit+" TIME="+time);
    println("SERVER_INIT3: COMPANY="+ companyName + " CONTACT="+contactData);
  }

  /**
   * Writes the whole login record on one line, with userStatus under USRSTAT and status under
   * STATUS.
   */
  public void printUSER_LOGIN(String userName, int userId, String userStatus, 
		String hostName, String hostIP, String status, Date time)
  { println("USER_LOGIN: NAME="+userName+" UID="+userId+" USRSTAT="+userStatus+
            " HOST="+hostName+" IP="+hostIP+" STATUS="+status+" TIME="+time);
  }

  public void printUSER_LOGOUT(String userName, int userId, String status, Date time)
  { println("USER_LOGOUT: NAME="+userName+" UID="+userId+" STATUS="+status+" TIME="+time);
  }

  public void printSESSION_START(String userName, int userId, int appType,
      int sessionId, String status, Date time)
  {
    // AT holds the numeric application type and SID the session id. SESSION_TERM below uses the
    // same layout, so the two records can be matched by SID.
    println("SESSION_START: NAME="+userName+" UID="+userId+" AT="+appType+" SID="+sessionId+
            " STATUS="+status+" TIME="+time);
  }

  public void printSESSION_TERM(String userName, int userId, int appType,
      int sessionId, String status, Date time)
  {
    println("SESSION_TERM: NAME="+userName+" UID="+userId+" AT="+appType+" SID="+sessionId+
            " STATUS="+status+" TIME="+time);
  }

  public void printSESSION_JOIN(String userName, int userId, String hostName,
    int slaveNumber, int appType, int sessionId, int appId, String mode, String status, Date time)
  {
    // slaveNumber is written under the MUID key and hostName under MASTER.
    println("SESSION_JOIN: NAME="+userName+" UID="+userId+" MASTER="+hostName+
            " MUID="+slaveNumber+" AT="+appType+" SID="+sessionId+" AID="+appId+
            " STATUS="+status+" TIME="+time);
  }

  public void printSESSION_LEAVE(String userName, int userId, String hostName,
    int slaveNumber, int appType, int sessionId, int appId, String mode, String status, Date time)
  {
    println("SESSION_LEAVE: NAME="+userName+" UID="+userId+" MASTER="+hostName+
            " MUID="+slaveNumber+" AT="+appType+" SID="+sessionId+" AID="+appId+
            " STATUS="+status+" TIME="+time);
  }

  /**
   * The message is written only if lv is at or below the threshold. For example, at level 2 a
   * message with lv 2 is written and one with lv 3 is dropped.
   */
  public void println(String s, int lv)
  { if(lv<=level) println(s); }

  /**
   * Because autoflush acts only on println, text written here may stay buffered until the next
   * println.
   */
  public void print(String s, int lv)
  { if(lv<=level) print(s); }
}
