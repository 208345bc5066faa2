// Stand-in for a commercial Swing look-and-feel library (outside code that no registry serves); written from the callers in this tree.
package de.javasoft.swing;

import javax.swing.JTextField;

/** A text field of the library; this stand-in is a plain text field. */
public class JYTextField extends JTextField
{
  private static final long serialVersionUID = 1L;

  public JYTextField()
  {
  }

  public JYTextField(int columns)
  {
    super(columns);
  }
}
