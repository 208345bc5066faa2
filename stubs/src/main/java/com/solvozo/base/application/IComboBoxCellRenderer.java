// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Gives the component that renders an element of a combo box. */
public interface IComboBoxCellRenderer
{
  IRendererComponent getComboBoxCellRendererComponent(ULCComboBox comboBox, Object value, boolean isSelected,
          int row);
}
