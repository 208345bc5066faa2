// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.Objects;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ICellComponent;

/**
 * A label that renders cells: the value's text and the colors, font and icon of the cell are its attributes.
 */
public class DefaultCellRendererLabel extends ULCLabel implements IRendererComponent
{
  private static final long serialVersionUID = 1L;

  /** shows the value as text */
  protected void setValue(Object value)
  {
    setText(value == null ? "" : value.toString());
  }

  @Override
  public void copyAttributes(ICellComponent source)
  {
    if (source instanceof ULCLabel label)
    {
      setText(label.getText());
      setIcon(label.getIcon());
      setBackground(label.getBackground());
      setForeground(label.getForeground());
      setFont(label.getFont());
      setOpaque(label.isOpaque());
      setHorizontalAlignment(label.getHorizontalAlignment());
      setToolTipText(label.getToolTipText());
    }
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component)
  {
    return component instanceof ULCLabel label && Objects.equals(getText(), label.getText())
            && Objects.equals(getIcon(), label.getIcon()) && Objects.equals(getBackground(), label.getBackground())
            && Objects.equals(getForeground(), label.getForeground()) && Objects.equals(getFont(), label.getFont())
            && isOpaque() == label.isOpaque() && getHorizontalAlignment() == label.getHorizontalAlignment()
            && Objects.equals(getToolTipText(), label.getToolTipText());
  }

  @Override
  public int attributesHashCode()
  {
    return Objects.hash(getText(), getIcon(), getBackground(), getForeground(), getFont(), isOpaque(),
            getHorizontalAlignment(), getToolTipText());
  }

  /** sets the colors of a selected or an unselected cell; null colors keep the defaults of the client */
  protected void renderColors(boolean isSelected, Color selectionBackground, Color selectionForeground,
          Color background, Color foreground, Font font)
  {
    setOpaque(isSelected);
    setBackground(isSelected ? selectionBackground : background);
    setForeground(isSelected ? selectionForeground : foreground);
    setFont(font);
  }

  @Override
  public void setIcon(ULCIcon icon)
  {
    super.setIcon(icon);
  }
}
