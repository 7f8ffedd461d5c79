/*
 * Wraps one socket for the server protocol. receive reads an int type and hands the stream to the
 * matching message class to read the body, while send lets a message write itself. The UID
 * variants put an extra int before the message, so sendUID on one end must be paired with
 * receiveUID on the other. The peer's host name and address are resolved once, at construction.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import mellatix.tango.consts.Const;
import mellatix.tango.test.Log;

public class Net  {
  private static final String CL = "Net";
  Socket socket;
  DataInputStream in;
  DataOutputStream out;
  String host, IP;

  public Net(Socket socket) {
    this.socket = socket;
    try {
      in = new DataInputStream(this.socket.getInputStream());
      out = new DataOutputStream(this.socket.getOutputStream());
      // Resolved here once, so getHost and getIP return stored strings without further lookups.
      host = this.socket.getInetAddress().getHostName();
      IP   = this.socket.getInetAddress().getHostAddress();
    } catch (Exception e) {
      Log.err.println(CL+" exception!: "+e, 1);
      e.printStackTrace(Log.err);
      System.exit(1);
    }
  }

  public void send(Message msg) throws IOException {
    msg.send(out);
  }

  public Message receive() throws IOException {
    // The type int is consumed here, so each message constructor below reads only the body that
    // follows it.
    int type = in.readInt();
    Message msg;
    switch(type) {
    case Const.LOGIN: msg = new LoginMessage(in); break;
    case Const.JOIN: msg = new JoinMessage(in); break;
    case Const.GROUP_EVENT: msg = new GroupEventMessage(in); break;
    case Const.JASK: msg = new JaskMessage(in); break;
    case Const.JANS: msg = new JansMessage(in); break;
    case Const.LOGACC: msg = new LogaccMessage(in); break;
    case Const.LOGOUT: msg = new LogoutMessage(in); break;
    case Const.RJOIN: msg = new RjoinMessage(in); break;
    case Const.RASK: msg = new RaskMessage(in); break;
    case Const.RANS: msg = new RansMessage(in); break;
    case Const.FINISH: msg = new FinishMessage(in); break;
    case Const.COMMAND: msg = new CommandMessage(in); break;
    case Const.EVENT: msg = new EventMessage(in); break;
    case Const.SUPD: msg = new SupdMessage(in); break;
    case Const.MASTER: msg = new MasterMessage(in); break;
    case Const.MASK: msg = new MaskMessage(in); break;
    case Const.MANS: msg = new MansMessage(in); break;
    case Const.STARTED: msg = new StartedMessage(in); break;
    // PING carries no body, so nothing more is read from the stream.
    case Const.PING: msg = new PingMessage(); break;
    default:
      Log.err.println(CL+".receive(): type not implemented!: "+type,
          2);
      // Unknown types yield null after logging, so callers of receive and receiveUID must check
      // for it.
      msg = null;
    }
    return msg;
  }

  public void sendUID(IntUID uid, Message msg) throws IOException {
    out.writeInt(uid.getUID());
    msg.send(out);
  }

  public Message receiveUID(IntUID uid) throws IOException {
    // Stores the leading int in the caller's holder, then reads the message that follows; for
    // example, a frame starting with uid 7 leaves 7 in uid.
    uid.setUID(in.readInt());
    return receive();
  }

  public String getHost() { return host; }
  public String getIP() { return IP; }

  public void close() {
    try {
      out.flush();
      in.close();
      out.close();
      socket.close();
    } catch (Exception e) {
      Log.err.println(CL+".close(): exception!: "+e, 2);
      e.printStackTrace(Log.err);
    }
  }

  public String toString() {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append(CL).append("[");
    sbuf.append("socket=").append(socket);
    sbuf.append("]");
    return sbuf.toString();
  }
}
