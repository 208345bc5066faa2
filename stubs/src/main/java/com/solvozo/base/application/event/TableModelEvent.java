// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

import com.solvozo.base.application.table.ITableModel;

/**
 * A table model changed: rows firstRow..lastRow (HEADER_ROW: the structure), one column or ALL_COLUMNS, and the
 * type INSERT, UPDATE or DELETE. firstRow 0 and lastRow Integer.MAX_VALUE mean all rows.
 */
public class TableModelEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public static final int INSERT = 1;
  public static final int UPDATE = 0;
  public static final int DELETE = -1;
  public static final int HEADER_ROW = -1;
  public static final int ALL_COLUMNS = -1;

  private final int firstRow;
  private final int lastRow;
  private final int column;
  private final int type;

  /** all rows changed */
  public TableModelEvent(ITableModel source)
  {
    this(source, 0, Integer.MAX_VALUE, ALL_COLUMNS, UPDATE);
  }

  public TableModelEvent(ITableModel source, int row)
  {
    this(source, row, row, ALL_COLUMNS, UPDATE);
  }

  public TableModelEvent(ITableModel source, int firstRow, int lastRow)
  {
    this(source, firstRow, lastRow, ALL_COLUMNS, UPDATE);
  }

  public TableModelEvent(ITableModel source, int firstRow, int lastRow, int column)
  {
    this(source, firstRow, lastRow, column, UPDATE);
  }

  public TableModelEvent(ITableModel source, int firstRow, int lastRow, int column, int type)
  {
    super(source);
    this.firstRow = firstRow;
    this.lastRow = lastRow;
    this.column = column;
    this.type = type;
  }

  public int getFirstRow()
  {
    return firstRow;
  }

  public int getLastRow()
  {
    return lastRow;
  }

  public int getColumn()
  {
    return column;
  }

  public int getType()
  {
    return type;
  }

  public boolean isStructureChangedEvent()
  {
    return firstRow == HEADER_ROW;
  }

  public boolean isDataChangedEvent()
  {
    return type == UPDATE && firstRow == 0 && lastRow == Integer.MAX_VALUE && column == ALL_COLUMNS;
  }

  public boolean isRowsInsertedEvent()
  {
    return type == INSERT;
  }

  public boolean isRowsDeletedEvent()
  {
    return type == DELETE;
  }

  public boolean isRowsUpdatedEvent()
  {
    return type == UPDATE && !isStructureChangedEvent() && !isDataChangedEvent() && column == ALL_COLUMNS;
  }

  public boolean isCellUpdatedEvent()
  {
    return type == UPDATE && !isStructureChangedEvent() && column != ALL_COLUMNS;
  }
}
