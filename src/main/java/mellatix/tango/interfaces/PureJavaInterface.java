/*
 * Abstract hook that exposes host, ports, applet and application start-up and quitting through one
 * shared static instance, which stays null until assigned.
 */
package mellatix.tango.interfaces;

public abstract class PureJavaInterface {

  public static PureJavaInterface pji = null;
  public static PureJavaInterface getPureJavaInterface() { return pji; }

  public abstract String getHost();
  public abstract int getServerPort();
  public abstract int getLocalPort();
  public abstract void startApplet(String doc, String param);
  public abstract void startApplication(String name, int port, int type,
      int version);
  public abstract void quit();
}
