// Stand-in for a commercial Swing look-and-feel library (outside code that no registry serves); written from the callers in this tree.
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.metal.MetalLookAndFeel;

/** Base of the look and feels of the library; this stand-in paints as the metal look and feel. */
public class SyntheticaLookAndFeel extends MetalLookAndFeel
{
  private static final long serialVersionUID = 1L;
  private static volatile boolean antiAliasEnabled;

  public static void setAntiAliasEnabled(boolean enabled)
  {
    antiAliasEnabled = enabled;
    System.setProperty("awt.useSystemAAFontSettings", enabled ? "on" : "off");
  }

  @Override
  public String getName()
  {
    return "Synthetica";
  }

  @Override
  public String getID()
  {
    return "Synthetica";
  }
}
