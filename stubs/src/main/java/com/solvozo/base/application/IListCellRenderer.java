// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** Gives the component that renders an element of a list. */
public interface IListCellRenderer
{
  IRendererComponent getListCellRendererComponent(ULCList list, Object value, boolean isSelected, boolean hasFocus,
          int row);
}
