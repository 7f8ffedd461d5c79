/*
 * Checks Net framing over a real loopback socket pair: each message one end sends is read by the
 * other as the same class with the same bytes. Server types are also written as raw frames (type,
 * length, data) to check which class receive picks. An unknown type gives null.
 */
package mellatix.tango.messages;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import mellatix.tango.consts.Const;
import mellatix.tango.test.Log;

/** Each message class written by Net.send is read back by Net.receive. */
public class NetTest {

  static Net sender, receiver;

  @BeforeClass
  public static void connect() throws Exception {
    Log.init(0);
    // Port 0 lets the system pick a free port; the listener is closed once its single connection
    // is accepted.
    ServerSocket ss = new ServerSocket(0);
    Socket s = new Socket("localhost", ss.getLocalPort());
    sender = new Net(s);
    receiver = new Net(ss.accept());
    ss.close();
  }

  static byte[] bytes(Message m) throws Exception {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    m.send(new DataOutputStream(buf));
    return buf.toByteArray();
  }

  static Message roundTrip(Message m) throws Exception {
    sender.send(m);
    Message r = receiver.receive();
    assertEquals(m.getClass(), r.getClass());
    // Serializing both messages and comparing the bytes checks every field that send writes.
    assertArrayEquals(bytes(m), bytes(r));
    return r;
  }

  @Test
  public void messagesWithFields() throws Exception {
    roundTrip(new EventMessage(7, new byte[] {1, 2}));
    roundTrip(new LogoutMessage(42));
    roundTrip(new GroupEventMessage(3, new int[] {4, 5}, new byte[] {6}));
    roundTrip(new StartedMessage(8, 9));
    roundTrip(new PingMessage());
  }

  @Test
  public void serverMessagesReadFromTheStream() throws Exception {
    int[] types = {Const.LOGIN, Const.JOIN, Const.JASK, Const.JANS, Const.RJOIN, Const.RASK,
        Const.RANS, Const.FINISH, Const.COMMAND, Const.SUPD, Const.MASTER, Const.MASK, Const.MANS};
    DataOutputStream out = new DataOutputStream(sender.socket.getOutputStream());
    for (int i = 0; i < types.length; i++) {
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      DataOutputStream frame = new DataOutputStream(raw);
      frame.writeInt(types[i]);
      frame.writeInt(2);
      // The first data byte is the loop index, so each frame differs and a message read from the
      // wrong frame fails the byte check.
      frame.write(new byte[] {(byte) i, 9});
      out.write(raw.toByteArray());
      Message m = receiver.receive();
      assertArrayEquals(raw.toByteArray(), bytes(m));
      assertTrue(m.getClass().getSimpleName().equalsIgnoreCase(Const.toString(types[i]) + "Message"));
    }
    // LOGACC is written with no length field: the int after the type comes back as the UID, here
    // 77.
    out.writeInt(Const.LOGACC);
    out.writeInt(77);
    assertEquals(77, ((LogaccMessage) receiver.receive()).getUID());
  }

  @Test
  public void unknownTypeGivesNull() throws Exception {
    new DataOutputStream(sender.socket.getOutputStream()).writeInt(99);
    assertNull(receiver.receive());
  }
}
