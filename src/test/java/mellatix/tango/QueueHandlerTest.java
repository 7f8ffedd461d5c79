/*
 * Runs a QueueHandler on its own thread and checks that added items reach the Handler in the order
 * they were added, and that stop ends the run, even when stop comes before the thread starts.
 */
package mellatix.tango;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The queue threads TAgent and TLAgentApplet run on. */
public class QueueHandlerTest {

  @Test
  public void handlesInOrderUntilStopped() throws Exception {
    final Vector handled = new Vector();
    QueueHandler q = new QueueHandler("test", new Handler() {
      public void handle(Object item) {
        synchronized (handled) {
          handled.addElement(item);
          handled.notifyAll();
        }
      }
    });
    Thread t = new Thread(q);
    t.start();
    for (int i = 0; i < 3; i++)
      q.add(Integer.valueOf(i));
    // Loops on wait because one notification may come before all three items have been handled.
    synchronized (handled) {
      while (handled.size() < 3)
        handled.wait(5000);
    }
    assertEquals("[0, 1, 2]", handled.toString());
    q.stop();
    t.join(5000);
    assertTrue(q.isStopped());
  }

  @Test
  public void stoppedBeforeItRuns() throws Exception {
    // A null handler is enough here because no item is ever added.
    QueueHandler q = new QueueHandler("early", null);
    Thread t = new Thread(q);
    q.stop();
    t.start();
    t.join(5000);
    assertTrue(q.isStopped());
  }
}
