// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.lookuptextfield.application;

/** The entries a lookup text field proposes while the user types. */
public interface ILookupTextFieldModel
{
  int getSize();

  String getEntryAt(int index);
}
