// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.EventListener;

/** Listener for changes of a list model: the indices index0..index1 changed, were added or removed. */
public interface IListDataListener extends EventListener
{
  void contentsChanged(Object source, int index0, int index1);

  void intervalAdded(Object source, int index0, int index1);

  void intervalRemoved(Object source, int index0, int index1);
}
