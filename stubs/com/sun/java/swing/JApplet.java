/*
 * Stand-in for early Swing's package name: the class is javax.swing.JApplet.
 * The JDK's java.desktop module owns this package, so the build copies the
 * class to target/patch and runs add --patch-module java.desktop=target/patch
 * --add-exports java.desktop/com.sun.java.swing=ALL-UNNAMED.
 */
package com.sun.java.swing;

public class JApplet extends javax.swing.JApplet {
}
