package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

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
      host = new String(this.socket.getInetAddress().getHostName());
      IP   = new String(this.socket.getInetAddress().getHostAddress());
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
    int type = in.readInt();
    Message msg;
    switch(type) {
    case 11: msg = new LoginMessage(in); break;
    case 14: msg = new JoinMessage(in); break;
    case 50: msg = new GroupEventMessage(in); break;
    case 15: msg = new JaskMessage(in); break;
    case 16: msg = new JansMessage(in); break;
    case 12: msg = new LogaccMessage(in); break;
    case 13: msg = new LogoutMessage(in); break;
    case 4: msg = new RjoinMessage(in); break;
    case 5: msg = new RaskMessage(in); break;
    case 6: msg = new RansMessage(in); break;
    case 2: msg = new FinishMessage(in); break;
    case 1: msg = new CommandMessage(in); break;
    case 3: msg = new EventMessage(in); break;
    case 7: msg = new SupdMessage(in); break;
    case 8: msg = new MasterMessage(in); break;
    case 9:  msg = new MaskMessage(in); break;
    case 10:  msg = new MansMessage(in); break;
    case 44:  msg = new StartedMessage(in); break;
    case 51: msg = new PingMessage(); break;
    default:
      Log.err.println(CL+".receive(): type not implemented!: "+type,
          2);
      msg = null;
    }
    return msg;
  }

  public void sendUID(IntUID uid, Message msg) throws IOException {
    out.writeInt(uid.getUID());
    msg.send(out);
  }

  public Message receiveUID(IntUID uid) throws IOException {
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
