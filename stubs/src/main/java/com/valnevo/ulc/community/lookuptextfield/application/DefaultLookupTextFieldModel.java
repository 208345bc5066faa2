// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.lookuptextfield.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A lookup text field model that keeps its entries in a list. */
public class DefaultLookupTextFieldModel extends AbstractLookupTextFieldModel
{
  private static final long serialVersionUID = 1L;

  private final List<String> entries = new ArrayList<>();

  public DefaultLookupTextFieldModel()
  {
  }

  public DefaultLookupTextFieldModel(String[] entries)
  {
    this.entries.addAll(Arrays.asList(entries));
  }

  @Override
  public int getSize()
  {
    return entries.size();
  }

  @Override
  public String getEntryAt(int index)
  {
    return entries.get(index);
  }

  public void setEntries(List<String> newEntries)
  {
    entries.clear();
    entries.addAll(newEntries);
    fireLookupTextFieldDataChanged();
  }

  public void addEntry(String entry)
  {
    entries.add(entry);
    fireLookupTextFieldDataChanged();
  }
}
