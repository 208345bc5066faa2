package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.util.date.Weekday;

/**
 * A free day of every week, e.g. Sunday. Stored as the name of the weekday.
 */
@PublicAPI
public class FreeDayOfWeek extends CalendarListEntry {
  private final Weekday dayOfWeek;

  @PublicAPI
  public FreeDayOfWeek(Weekday dayOfWeek, String description) {
    super(description);
    this.dayOfWeek = dayOfWeek;
  }

  @PublicAPI
  public Weekday getDayOfWeek() {
    return dayOfWeek;
  }

  @Override
  public String getValue() {
    return dayOfWeek.name();
  }

  /**
   * Free days of week are ordered in week order.
   */
  @Override
  public int compareTo(CalendarListEntry other) {
    if (other instanceof FreeDayOfWeek otherDay && dayOfWeek != otherDay.dayOfWeek) {
      return dayOfWeek.compareTo(otherDay.dayOfWeek);
    }
    return super.compareTo(other);
  }
}
