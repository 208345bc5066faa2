// Stand-in for a commercial Swing look-and-feel library (outside code that no registry serves); written from the callers in this tree.
package de.javasoft.swing;

import javax.swing.JMenu;

/** A menu that opens its items beside itself; this stand-in is a plain menu. */
public class XSubmenu extends JMenu
{
  private static final long serialVersionUID = 1L;
}
