package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Time;

/**
 * A working time of a work day, from start to end. Stored as "start-end", e.g. "08:00:00-12:00:00".
 */
@PublicAPI
public class WorkingTime extends CalendarListEntry {
  private final Time start;
  private final Time end;

  @PublicAPI
  public WorkingTime(Time start, Time end) {
    this(start, end, null);
  }

  @PublicAPI
  public WorkingTime(Time start, Time end, String description) {
    super(description);
    this.start = start;
    this.end = end;
  }

  @PublicAPI
  public Time getStart() {
    return start;
  }

  @PublicAPI
  public Time getEnd() {
    return end;
  }

  @Override
  public String getValue() {
    return start + "-" + end;
  }
}
