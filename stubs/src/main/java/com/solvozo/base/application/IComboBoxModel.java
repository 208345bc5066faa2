// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Data of a combo box: a list model with a selected item. */
public interface IComboBoxModel extends IListModel
{
  Object getSelectedItem();

  void setSelectedItem(Object item);
}
