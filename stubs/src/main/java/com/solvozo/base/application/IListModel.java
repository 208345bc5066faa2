// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Data of a list: the elements by index. */
public interface IListModel
{
  int getSize();

  Object getElementAt(int index);

  void addListDataListener(IListDataListener listener);

  void removeListDataListener(IListDataListener listener);
}
