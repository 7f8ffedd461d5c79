package mellatix.tango.messages;

/**
 * The UID that goes before a message (Net.sendUID, Net.receiveUID).
 */
public class IntUID {
  private int uid;

  public int getUID() { return uid; }
  /**
   * Mutable, so the UID can be set after construction and read back later.
   */
  public void setUID(int uid) { this.uid = uid; }
}
