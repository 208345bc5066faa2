// Stand-in for a commercial Swing look-and-feel library (outside code that no registry serves); written from the callers in this tree.
package de.javasoft.swing;

import javax.swing.JPanel;

/** A panel for preference pages; this stand-in is a plain panel. */
public class JYPreferencesPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
}
