// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.lookuptextfield.application;

import java.util.EventListener;

/** Listener for changes of the entries of a lookup text field model. */
public interface ILookupTextFieldModelListener extends EventListener
{
  void lookupTextFieldDataChanged(ILookupTextFieldModel model);
}
