// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.Objects;

import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ICellComponent;

/** A check box: a toggle button shown as a box with a check mark; it can render and edit cells. */
public class ULCCheckBox extends ULCToggleButton implements IRendererComponent, IEditorComponent
{
  private static final long serialVersionUID = 1L;

  public ULCCheckBox()
  {
  }

  public ULCCheckBox(String text)
  {
    super(text);
  }

  public ULCCheckBox(String text, boolean selected)
  {
    super(text, selected);
  }

  public ULCCheckBox(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCCheckBox(ULCIcon icon)
  {
    super(icon);
  }

  public ULCCheckBox(ULCIcon icon, boolean selected)
  {
    super(icon, selected);
  }

  public ULCCheckBox(String text, ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
  }

  public ULCCheckBox(IAction action)
  {
    super(action);
  }

  @Override
  public void copyAttributes(ICellComponent source)
  {
    if (source instanceof ULCCheckBox box)
    {
      setText(box.getText());
      setIcon(box.getIcon());
      setBackground(box.getBackground());
      setForeground(box.getForeground());
      setFont(box.getFont());
      setOpaque(box.isOpaque());
      setHorizontalAlignment(box.getHorizontalAlignment());
      setToolTipText(box.getToolTipText());
    }
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component)
  {
    return component instanceof ULCCheckBox box && Objects.equals(getText(), box.getText())
            && Objects.equals(getIcon(), box.getIcon()) && Objects.equals(getBackground(), box.getBackground())
            && Objects.equals(getForeground(), box.getForeground()) && Objects.equals(getFont(), box.getFont())
            && isOpaque() == box.isOpaque() && getHorizontalAlignment() == box.getHorizontalAlignment()
            && Objects.equals(getToolTipText(), box.getToolTipText());
  }

  @Override
  public int attributesHashCode()
  {
    return Objects.hash(getText(), getIcon(), getBackground(), getForeground(), getFont(), isOpaque(),
            getHorizontalAlignment(), getToolTipText());
  }
}
