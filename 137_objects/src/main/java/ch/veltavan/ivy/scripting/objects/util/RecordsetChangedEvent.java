/*
 * Describes one change to a Recordset: what kind of change it was, an inclusive row range, and the
 * column for single-cell edits. Static factories choose the type. The range constructor puts the
 * row bounds in order, while a separate constructor builds CHANGED_CELL events for one row and one
 * column. CHANGED_ALL and CHANGED_STRUCTURE events carry the fixed rows 0..0 rather than a real
 * range.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.EventObject;

public class RecordsetChangedEvent extends EventObject
{
  public static enum Type
  {
    INSERTED,
    REMOVED,
    CHANGED_CELL,
    CHANGED_ROW,
    CHANGED_ALL,
    CHANGED_STRUCTURE;
  }
  private Type type;
  private int firstRow;
  private int lastRow;
  /**
   * Set only for CHANGED_CELL events. Every other type leaves it at the default 0, so check
   * getType before relying on it.
   */
  private int column;
  
  private RecordsetChangedEvent(Recordset _source, Type _type, int _firstRow, int _lastRow)
  {
    super(_source);
    this.type = _type;
    // Swaps reversed bounds so that firstRow <= lastRow. For example, rowsRemoved(rs, 7, 3) stores
    // rows 3..7.
    if(_firstRow<=_lastRow)
    {
      this.firstRow = _firstRow;
      this.lastRow = _lastRow;
    }
    else
    {
      this.firstRow = _lastRow;
      this.lastRow = _firstRow;
    }
  }

  /**
   * No ordering step is needed here, because the first and last row are the same row.
   */
  private RecordsetChangedEvent(Recordset _source, int row, int _column)
  {
    super(_source);
    this.type = Type.CHANGED_CELL;
    this.firstRow = row;
    this.lastRow = row;
    this.column = _column;
  }
  
  
  public Type getType()
  {
    return type;
  }

  public int getFirstRow()
  {
    return firstRow;
  }
  
  public int getColumn()
  {
    return column;
  }

  public int getLastRow()
  {
    return lastRow;
  }

  public static RecordsetChangedEvent rowInserted(Recordset source, int row)
  {
    return new RecordsetChangedEvent(source, Type.INSERTED, row, row);
  }

  public static RecordsetChangedEvent rowsInserted(Recordset source, int firstRow, int lastIndex)
  {
    return new RecordsetChangedEvent(source, Type.INSERTED, firstRow, lastIndex);
  }

  public static RecordsetChangedEvent rowRemoved(Recordset source, int row)
  {
    return new RecordsetChangedEvent(source, Type.REMOVED, row, row);
  }

  public static RecordsetChangedEvent rowsRemoved(Recordset source, int firstRow, int lastRow)
  {
    return new RecordsetChangedEvent(source, Type.REMOVED, firstRow, lastRow);
  }

  public static RecordsetChangedEvent elementChanged(Recordset source, int row, int column)
  {
    return new RecordsetChangedEvent(source, row, column);
  }

  public static RecordsetChangedEvent rowChanged(Recordset source, int row)
  {
    return new RecordsetChangedEvent(source, Type.CHANGED_ROW, row, row);
  }
  
  public static RecordsetChangedEvent changedAllRows(Recordset source)
  {
    return new RecordsetChangedEvent(source, Type.CHANGED_ALL, 0, 0);
  }
  
  public static RecordsetChangedEvent structureChanged(Recordset source)
  {
    return new RecordsetChangedEvent(source, Type.CHANGED_STRUCTURE, 0, 0);
  }
  
}
