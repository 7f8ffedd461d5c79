/*
 * Stand-in for the browser's privilege manager. Outside a browser there is
 * nothing to ask for, so every request is granted by returning.
 */
package netscape.security;

public class PrivilegeManager {

  /**
   * Never throws; the browser's version throws when the request is denied.
   */
  public static void enablePrivilege(String target) {
  }
}
