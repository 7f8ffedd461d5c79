/*
 * Stand-in for LiveConnect's JSObject: a JavaScript object of a page whose
 * script Rhino runs. The host's side (a test or an example) opens a page
 * window from its script text with open(script, applet), naming the applet
 * the page holds; getWindow(applet) then gives that window. JavaScript
 * objects come back as JSObject (equal when they wrap the same object),
 * strings as String, numbers as Number, undefined as null.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class JSObject {

  /** one page script runs at a time, as in a browser */
  private static final Object LOCK = new Object();
  private static final Hashtable windows = new Hashtable();

  private final Scriptable obj;

  private JSObject(Scriptable obj) {
    this.obj = obj;
  }

  /** Opens a page window: runs the script in a new global scope, which is the window. */
  public static JSObject open(String script, Applet applet) {
    JSObject window = (JSObject) run(new Action() {
      public Object act(Context cx) {
        return cx.initStandardObjects();
      }
    });
    window.eval(script);
    if (applet != null)
      windows.put(applet, window);
    return window;
  }

  /** The window of the page that holds the applet, or null. */
  public static JSObject getWindow(Applet applet) {
    return (JSObject) windows.get(applet);
  }

  public Object getMember(final String name) {
    return run(new Action() {
      public Object act(Context cx) {
        return ScriptableObject.getProperty(obj, name);
      }
    });
  }

  public void setMember(final String name, final Object value) {
    run(new Action() {
      public Object act(Context cx) {
        ScriptableObject.putProperty(obj, name, toJS(value));
        return null;
      }
    });
  }

  public Object getSlot(final int index) {
    return run(new Action() {
      public Object act(Context cx) {
        return ScriptableObject.getProperty(obj, index);
      }
    });
  }

  /** calls the object's method; null args means none */
  public Object call(final String name, final Object[] args) {
    return run(new Action() {
      public Object act(Context cx) {
        Object[] jsArgs = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < jsArgs.length; i++)
          jsArgs[i] = toJS(args[i]);
        return ScriptableObject.callMethod(cx, obj, name, jsArgs);
      }
    });
  }

  /** evaluates the script with this object as its scope and this */
  public Object eval(final String s) {
    return run(new Action() {
      public Object act(Context cx) {
        return cx.evaluateString(obj, s, "page", 1, null);
      }
    });
  }

  public boolean equals(Object o) {
    return (o instanceof JSObject) && ((JSObject) o).obj == obj;
  }

  public int hashCode() {
    return System.identityHashCode(obj);
  }

  /** work done in the page's script context */
  private interface Action {
    Object act(Context cx);
  }

  /** runs the action in the page's script context, one at a time */
  private static Object run(Action action) {
    synchronized (LOCK) {
      Context cx = Context.enter();
      try {
        cx.setOptimizationLevel(-1);
        return toJava(action.act(cx));
      } finally {
        Context.exit();
      }
    }
  }

  private Object toJS(Object value) {
    if (value instanceof JSObject)
      return ((JSObject) value).obj;
    return Context.javaToJS(value, ScriptableObject.getTopLevelScope(obj));
  }

  private static Object toJava(Object value) {
    if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND)
      return null;
    if (value instanceof Wrapper)
      return ((Wrapper) value).unwrap();
    if (value instanceof CharSequence)
      return value.toString();
    if (value instanceof Scriptable)
      return new JSObject((Scriptable) value);
    return value;
  }
}
