// Stand-in for a commercial Swing look-and-feel library (outside code that no registry serves); written from the callers in this tree.
package de.javasoft.swing;

import javax.swing.JMenuItem;

/** An item of a submenu; this stand-in is a plain menu item. */
public class XSubmenuItem extends JMenuItem
{
  private static final long serialVersionUID = 1L;
}
