/*
 * Stand-in for the browser's plug-in base class. The browser loads a plug-in's
 * native half when it creates the plug-in; here the constructor loads the
 * native stand-in (stubs/localbase.c, built into target/liblocalbase.so).
 */
package netscape.plugin;

public class Plugin {

  public Plugin() {
    System.loadLibrary("localbase");
  }

  public void init() {
  }

  public void destroy() {
  }
}
