/*
 * Value-changed event that carries the table model event that caused it and reads its row and
 * column from that inner event.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.event.ValueChangedEvent;

public class RTableValueChangedEvent extends ValueChangedEvent
{

  private TableModelEvent fInnerEvent;

  /**
   * A null inner event is rejected here, so the getters never need to check for null.
   */
  public RTableValueChangedEvent(Object eventSource, TableModelEvent innerEvent)
  {
    super(eventSource);
    if (innerEvent == null)
    {
      throw new IllegalArgumentException("Parameter innerEvent must not be null");
    }

    fInnerEvent = innerEvent;
  }

  public TableModelEvent getTableModelEvent()
  {
    return fInnerEvent;
  }

  @Deprecated
  public int getFirstRow()
  {
    return fInnerEvent.getFirstRow();
  }

  /**
   * Gives the inner event's first row through the deprecated getFirstRow.
   */
  public int getRow()
  {
    return getFirstRow();
  }

  public int getColumn()
  {
    return fInnerEvent.getColumn();
  }

  /**
   * Casts the source given at construction to RTable.
   */
  public RTable getSource()
  {
    return (RTable) super.getSource();
  }

}
