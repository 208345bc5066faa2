// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.lookuptextfield.application;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of lookup text field models: keeps the listeners and tells them when the entries changed. */
public abstract class AbstractLookupTextFieldModel implements ILookupTextFieldModel, Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<ILookupTextFieldModelListener> listeners = new CopyOnWriteArrayList<>();

  protected void fireLookupTextFieldDataChanged()
  {
    for (ILookupTextFieldModelListener listener : listeners)
    {
      listener.lookupTextFieldDataChanged(this);
    }
  }
}
