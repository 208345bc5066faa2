// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * A label that renders cells: the value's text and the colors, font and icon of the cell are its attributes.
 */
public class DefaultCellRendererLabel extends ULCLabel
{
  private static final long serialVersionUID = 1L;

  /** sets the colors of a selected or an unselected cell; null colors keep the defaults of the client */
  protected void renderColors(boolean isSelected, Color selectionBackground, Color selectionForeground,
          Color background, Color foreground, Font font)
  {
    setOpaque(isSelected);
    setBackground(isSelected ? selectionBackground : background);
    setForeground(isSelected ? selectionForeground : foreground);
    setFont(font);
  }
}
