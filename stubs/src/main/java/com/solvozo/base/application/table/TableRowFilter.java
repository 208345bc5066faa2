// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import java.io.Serializable;

/** Decides which rows of a table model a row sorter shows. */
public abstract class TableRowFilter implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** the values of one row */
  public abstract static class RowEntry
  {
    public abstract int getValueCount();

    public abstract Object getValue(int index);

    /** the value as text; "" for null */
    public String getStringValue(int index)
    {
      Object value = getValue(index);
      return value == null ? "" : value.toString();
    }
  }

  /** whether the row is shown */
  public abstract boolean include(RowEntry entry);
}
