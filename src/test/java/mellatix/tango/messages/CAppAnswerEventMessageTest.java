/*
 * Checks that CAppAnswerEventMessage reads an answer by its first byte: 1 gives isMaster, 2 a
 * username and 3 a master name. Calling isMaster on an answer of another type throws.
 */
package mellatix.tango.messages;

import static org.junit.Assert.*;

import org.junit.Test;

/** The control application's answers as TAgent reads them. */
public class CAppAnswerEventMessageTest {

  @Test
  public void readsTheAnswers() {
    assertTrue(new CAppAnswerEventMessage(new byte[] {1, 10}).isMaster());
    assertFalse(new CAppAnswerEventMessage(new byte[] {1, 11}).isMaster());
    assertEquals("ben", new CAppAnswerEventMessage(new byte[] {2, 'b', 'e', 'n'}).getUsername());
    assertEquals("jo", new CAppAnswerEventMessage(new byte[] {3, 'j', 'o'}).getMastername());
  }

  @Test(expected = RuntimeException.class)
  public void wrongAnswerTypeThrows() {
    new CAppAnswerEventMessage(new byte[] {2, 'b'}).isMaster();
  }
}
