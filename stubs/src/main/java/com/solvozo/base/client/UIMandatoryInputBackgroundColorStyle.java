// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.Color;

import javax.swing.JComponent;

/** Marks mandatory input components that still need input by a highlight background color. */
public class UIMandatoryInputBackgroundColorStyle
{
  private static final String FORMER_BACKGROUND = "UIMandatoryInputBackgroundColorStyle.background";

  private Color highLightColor = new Color(255, 255, 204);

  public Color getHighLightColor()
  {
    return highLightColor;
  }

  /** highlights the component if it needs input, else restores its background */
  public void mark(boolean needsMoreInput, UIComponent uiComponent)
  {
    if (uiComponent.getBasicComponent() instanceof JComponent component)
    {
      markNeedsMoreInput(component, needsMoreInput);
    }
  }

  private void markNeedsMoreInput(JComponent component, boolean needsMoreInput)
  {
    Object former = component.getClientProperty(FORMER_BACKGROUND);
    if (needsMoreInput && former == null)
    {
      component.putClientProperty(FORMER_BACKGROUND, component.getBackground());
      component.setBackground(getHighLightColor());
    }
    else if (!needsMoreInput && former != null)
    {
      component.setBackground((Color) former);
      component.putClientProperty(FORMER_BACKGROUND, null);
    }
  }
}
