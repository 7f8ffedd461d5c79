package mellatix.tango.fake;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import netscape.security.PrivilegeManager;

import mellatix.tango.TLAgent;
import mellatix.tango.TLListener;
import mellatix.tango.TangoException;
import mellatix.tango.consts.CAConsts;
import mellatix.tango.consts.Const;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;

/**
 * Implementation of TLAgent that allows testing and development outside a TCA browser
 * (i.e. during development).
 * <p/>
 * Works like the real TLAgent with TLAgentServers (like TServerFake),
 * master/slave mechanisms, etc.
 */
public class TLAgentFake implements TLAgent {

  private static final String CL = "TLAgentFake";

  private TLListener lowListener;
  private Socket socket;
  private DataOutputStream outStream;
  private DataInputStream inStream;

  private TLAgentFakeReceiver receiverThread;

  String userName = "user";
  // mastername==username => user is master (used for isMaster())
  Vector participantNames = new Vector();
  String   masterName     = "master";

  /**
   * Deprecated constructor.
   */
  public TLAgentFake(String userName, boolean isMaster, String hostname, int port) {
    System.err.println("TLAgentFake.TLAgentFake(String,boolean,String,int): deprecated!");
    try {
      try {
        socket = new Socket(hostname, port);
        outStream = new DataOutputStream(socket.getOutputStream());
        inStream = new DataInputStream(socket.getInputStream());
        System.out.println(CL+": connected to: "+socketToString(socket)+
          " (localPort="+socket.getLocalPort()+")");
      } catch (IOException e) {
        e.printStackTrace();
        return;
      }

      String[] participantNames = new String[]{"ben", "jerry"};
      setSessionAttributes(userName,
        isMaster ? userName : userName+"Master", participantNames);
  
      receiverThread = new TLAgentFakeReceiver(inStream, this);
      receiverThread.setPriority(Thread.MIN_PRIORITY);
      receiverThread.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Connects to the fake server at the given host and port. */
  public TLAgentFake(String hostname, int port) throws TangoException {
    
    // Asks the Netscape VM for socket permission; this class must be present at run time.
    PrivilegeManager.enablePrivilege("UniversalConnect");

    try {
      socket = new Socket(hostname, port);
      outStream = new DataOutputStream(socket.getOutputStream());
      inStream = new DataInputStream(socket.getInputStream());
      System.out.println(CL+": connected to: "+socketToString(socket)+
        " (localPort="+socket.getLocalPort()+")");
    } catch (IOException e1) {
      // throw to the client code so a message box etc can be shown
      throw new TangoException(hostname+":"+port+" unreachable");
    }


    // The user is "ben" and master is "jerry", so this agent starts as non-master until the server
    // sends MASTER.
    setSessionAttributes("ben", "jerry", null);

    receiverThread = new TLAgentFakeReceiver(inStream, this);
    receiverThread.setPriority(Thread.MIN_PRIORITY);
    receiverThread.start();
  }


  /** Sets user name, master name and participants; a null master name means the user is master. */
  public void setSessionAttributes(String username, String mastername, String[] participants) {
    this.userName = username;
    // A null master name makes the user the master.
    this.masterName = mastername==null ? username : mastername;
    // user and masters are implicitly participants
    boolean foundUser = false;
    boolean foundMaster = false;
    participantNames = new Vector();
    if (participants!=null) {
      for (int i=0; i<participants.length; i++) {
        String s = participants[i];
        // A participant equal to both names counts as the user only, yet the master check still
        // passes because the names match.
        if (s.equals(this.userName)) foundUser = true;
        else if (s.equals(this.masterName)) foundMaster = true;
        participantNames.addElement(s);
      }
    }
    // Both names are appended when missing, e.g. user "a", master "b", participants {"c"} gives
    // [c, a, b]; with equal names only one is added.
    if (!foundUser) participantNames.addElement(username);
    if (!foundMaster && !this.masterName.equals(username)) participantNames.addElement(this.masterName);
  }


  /** Stops the receiver and closes the connection. */
  public void exit() {
    // receiverThread is null if the deprecated constructor failed to connect, so exit then throws.
    receiverThread.stop();
    try {
      inStream.close();
      outStream.close();
      socket.close();
    } catch (java.io.IOException e) {
    }
  }

  public void setTLListener(TLListener l) {
    lowListener = l;
  }

  public void send(int[] allowedClients, AppEventMessage m) {
  }

  public void send(AppEventMessage m) {
    try {
      // CONTROL messages never reach the server; they get an immediate fake answer built from this
      // agent's fields.
      if (m.getType()==Const.CONTROL) {
        // control message, answered locally
        if (lowListener!=null)
          lowListener.receive(new CAppAnswerEventMessageFake(m,this));
      } else {
        // outgoing data
        byte[] buf = m.getData();
        // Length prefix matches what ClientThread expects with readInt.
        outStream.writeInt(buf.length);
        outStream.write(buf);
        outStream.flush();
      }
    } catch (IOException e) {
      System.err.println(CL+".send(): "+e);
    }
  }

  void receive(byte[] buf) {
    if (lowListener!=null)
      lowListener.receive(new AppEventMessage(Const.DATA, buf));
  }

  void setMaster(boolean ismaster) {
    // The server does not name the new master; losing master status names one other than the user.
    if (ismaster) masterName = userName;
    else if (masterName.equals(userName)) masterName = userName+"Master";
    if (lowListener!=null) {
      byte[] buf = new byte[2];

      buf[0] = CAConsts.ISMASTER;

      // Same two-byte layout as a real ISMASTER answer: type byte, then YES or NO.
      buf[1] = ismaster ? CAConsts.YES : CAConsts.NO;
      CAppAnswerEventMessage am = new CAppAnswerEventMessage(buf);
      lowListener.receive(am);
    }
  }

  public int getSessionId() {
    return -1;
  }

  public static String socketToString(Socket s) {
    return "["+s.getInetAddress().getHostName()+":"+s.getPort()+"]";
  }

  public String toString() {
    String hostname  = socket.getInetAddress().getHostName();
    int    port      = socket.getPort();
    return CL+"["+hostname+":"+port+"]";
  }
}
