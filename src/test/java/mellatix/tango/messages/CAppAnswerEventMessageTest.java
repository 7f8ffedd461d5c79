package mellatix.tango.messages;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The control application's answers as TAgent reads them. */
public class CAppAnswerEventMessageTest {

  @Test
  public void readsTheAnswers() {
    assertTrue(new CAppAnswerEventMessage(new byte[] {1, 10}).isMaster());
    assertFalse(new CAppAnswerEventMessage(new byte[] {1, 11}).isMaster());
    assertEquals("ben", new CAppAnswerEventMessage(new byte[] {2, 'b', 'e', 'n'}).getUsername());
    assertEquals("jo", new CAppAnswerEventMessage(new byte[] {3, 'j', 'o'}).getMastername());
    CAppAnswerEventMessage list =
        new CAppAnswerEventMessage(new byte[] {5, 3, 'b', 'e', 'n', 2, 'j', 'o'});
    Vector names = list.getParticipants();
    assertEquals(2, names.size());
    assertEquals("ben", names.elementAt(0));
    assertEquals("jo", names.elementAt(1));
    assertEquals(5, list.getAnswerType());
    assertArrayEquals(new byte[] {3, 'b', 'e', 'n', 2, 'j', 'o'}, list.getData());
  }

  @Test(expected = RuntimeException.class)
  public void wrongAnswerTypeThrows() {
    new CAppAnswerEventMessage(new byte[] {2, 'b'}).isMaster();
  }
}
