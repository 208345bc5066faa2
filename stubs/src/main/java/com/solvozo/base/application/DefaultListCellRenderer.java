// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Renders a list element as label that shows the element's text. */
public class DefaultListCellRenderer extends DefaultCellRendererLabel implements IListCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public IRendererComponent getListCellRendererComponent(ULCList list, Object value, boolean isSelected,
          boolean hasFocus, int row)
  {
    renderColors(isSelected, list.getSelectionBackground(), list.getSelectionForeground(), list.getBackground(),
            list.getForeground(), list.getFont());
    setValue(value);
    return this;
  }
}
