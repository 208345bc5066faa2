package ch.veltavan.java;

import javax.swing.JFileChooser;

/**
 * The file chooser that the rich dialog client shows.
 */
public class JFileChooser2 extends JFileChooser
{
  private static final long serialVersionUID = 1L;

  public JFileChooser2()
  {
    super();
  }
}
