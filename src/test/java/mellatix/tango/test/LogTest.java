/*
 * Checks Log.init with a file and level 2: lines of levels 1 and 2 are written in order and level
 * 3 is dropped. printUSER_LOGOUT writes a record with name, UID, status and time.
 */
package mellatix.tango.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Logging to a file by level. */
public class LogTest {

  @Test
  public void writesLinesAtOrUnderItsLevel() throws Exception {
    File f = File.createTempFile("log", ".txt");
    f.deleteOnExit();
    Log.init(f.getPath(), 2);
    Log.out.println("one", 1);
    Log.err.println("three", 3);
    Log.out.println("two", 2);
    Log.out.printUSER_LOGOUT("ben", 4, Log.OK, new java.util.Date(0));
    String text = new String(Files.readAllBytes(f.toPath()));
    assertTrue(text.startsWith("one" + System.lineSeparator() + "two" + System.lineSeparator()));
    assertFalse(text.contains("three"));
    assertTrue(text.contains("USER_LOGOUT: NAME=ben UID=4 STATUS=OK TIME="));
  }
}
