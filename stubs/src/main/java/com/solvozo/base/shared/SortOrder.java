// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

/** Order of a sorted column. */
public enum SortOrder
{
  ASCENDING,
  DESCENDING,
  UNSORTED;

  /** the name that valueOf reads back */
  public String getName()
  {
    return name();
  }
}
