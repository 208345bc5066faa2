/*
 * Describes one change to a list: what kind of change it was, the inclusive index range it
 * affects, and optionally the column that changed. Instances come only from the static factories.
 * Each factory picks the type and passes its indices to a private constructor that puts the bounds
 * in order. The affected list is kept as the EventObject source, and the class has no setters.
 */
package ch.veltavan.ivy.scripting.objects.util;

import java.util.EventObject;
import java.util.List;

public class ListChangedEvent extends EventObject
{
  public static enum Type
  {
    INSERTED,
    REMOVED,
    CHANGED;
  }
  private Type type;
  private int firstIndex;
  private int lastIndex;
  
  /**
   * A value of -1 means there is no column hint. Only the three-argument elementChanged factory
   * passes any other value; every other factory uses -1.
   */
  private int columnIndexHint = -1;
  
  private ListChangedEvent(List<?> _source, Type _type, int _firstIndex, int _lastIndex, int _columnIndexHint)
  {
    super(_source);
    this.type = _type;
    // Swaps reversed bounds so that firstIndex <= lastIndex always holds. For example,
    // elementsInserted(list, 5, 2) stores the range 2..5.
    if(_firstIndex<=_lastIndex)
    {
      this.firstIndex = _firstIndex;
      this.lastIndex = _lastIndex;
    }
    else
    {
      this.firstIndex = _lastIndex;
      this.lastIndex = _firstIndex;
    }
    this.columnIndexHint = _columnIndexHint;
  }

  private ListChangedEvent(List<?> _source, Type _type, int _firstIndex, int _lastIndex)
  {
    this(_source, _type,_firstIndex, _lastIndex, -1);
  }

  
  public Type getType()
  {
    return type;
  }

  public int getFirstIndex()
  {
    return firstIndex;
  }

  public int getLastIndex()
  {
    return lastIndex;
  }

  public static ListChangedEvent elementInserted(List<?> source, int index)
  {
    return new ListChangedEvent(source, Type.INSERTED, index, index);
  }

  public static ListChangedEvent elementsInserted(List<?> source, int firstIndex, int lastIndex)
  {
    return new ListChangedEvent(source, Type.INSERTED, firstIndex, lastIndex);
  }

  public static ListChangedEvent elementRemoved(List<?> source, int index)
  {
    return new ListChangedEvent(source, Type.REMOVED, index, index);
  }

  public static ListChangedEvent elementsRemoved(List<?> source, int firstIndex, int lastIndex)
  {
    return new ListChangedEvent(source, Type.REMOVED, firstIndex, lastIndex);
  }

  public static ListChangedEvent elementChanged(List<?> source, int index)
  {
    return new ListChangedEvent(source, Type.CHANGED, index, index);
  }

  public static ListChangedEvent elementChanged(List<?> source, int index, int columnIndexHint)
  {
    return new ListChangedEvent(source, Type.CHANGED, index, index, columnIndexHint);
  }

  public int getColumnIndexHint()
  {
    return this.columnIndexHint;
  }
  
}
