/*
 * Checks the label of an execution history node for a run five seconds after midnight whose data
 * and request histories are null. The time must show as 00:00:05.123, with hour 00, followed by a
 * note that the history data is gone.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.bpm.engine.restricted.history.IElementDataHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementExecutionHistory;
import ch.veltavan.ivy.bpm.engine.restricted.history.IElementRequestHistory;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class ProcessElementExecutionHistoryTreeNodeTest
{
  @Test
  void executionJustAfterMidnightShowsHourZero()
  {
    Calendar calendar = new GregorianCalendar(2024, Calendar.MARCH, 5, 0, 0, 5);
    // A new GregorianCalendar leaves milliseconds at zero, so they are set here and the label is
    // expected to show them.
    calendar.set(Calendar.MILLISECOND, 123);
    Date time = calendar.getTime();
    IElementExecutionHistory execution = new IElementExecutionHistory()
    {
      @Override
      public Date getExecutionTime()
      {
        return time;
      }

      @Override
      public IElementDataHistory getData()
      {
        return null;
      }

      @Override
      public IElementRequestHistory getElementRequestHistory()
      {
        return null;
      }
    };

    assertEquals("00:00:05.123 (history data no longer available)",
            new ProcessElementExecutionHistoryTreeNode(null, execution).getName());
  }
}
