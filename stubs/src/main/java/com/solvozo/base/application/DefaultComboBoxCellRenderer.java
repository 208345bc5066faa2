// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Renders a combo box element as label that shows the element's text. */
public class DefaultComboBoxCellRenderer extends DefaultCellRendererLabel implements IComboBoxCellRenderer
{
  private static final long serialVersionUID = 1L;

  @Override
  public IRendererComponent getComboBoxCellRendererComponent(ULCComboBox comboBox, Object value,
          boolean isSelected, int row)
  {
    renderColors(isSelected, null, null, comboBox.getBackground(), comboBox.getForeground(), comboBox.getFont());
    setValue(value);
    return this;
  }
}
