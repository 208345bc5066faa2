/*
 * Gives a composite the background colour of its own parent or of a given composite.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class FixColorThemeUtil
{
  public static void fixColor(Composite composite)
  {
    // This overload needs the composite to have a parent.
    Color background = composite.getParent().getBackground();
    composite.setBackground(background);
  }

  public static void fixColor(Composite composite, Composite parent)
  {
    composite.setBackground(parent.getBackground());
  }
}
