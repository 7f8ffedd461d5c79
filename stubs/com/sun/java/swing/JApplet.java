/*
 * Stand-in for early Swing's package name: the class is javax.swing.JApplet.
 */
package com.sun.java.swing;

public class JApplet extends javax.swing.JApplet {
}
