// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.Objects;

/** A combo box model that keeps its elements in a list; the first element is selected at first. */
public class DefaultComboBoxModel extends DefaultListModel implements IComboBoxModel
{
  private static final long serialVersionUID = 1L;

  private Object selectedItem;

  public DefaultComboBoxModel()
  {
  }

  public DefaultComboBoxModel(Object[] elements)
  {
    super(elements);
    selectedItem = elements.length > 0 ? elements[0] : null;
  }

  @Override
  public Object getSelectedItem()
  {
    return selectedItem;
  }

  @Override
  public void setSelectedItem(Object item)
  {
    if (!Objects.equals(selectedItem, item))
    {
      selectedItem = item;
      fireContentsChanged(this, -1, -1);
    }
  }
}
