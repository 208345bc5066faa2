package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;

/**
 * A free day at the same date every year, e.g. December 25. Stored as "MM-dd".
 */
@PublicAPI
public class FreeDayOfYear extends CalendarListEntry {
  private final int month;
  private final int day;

  /**
   * @param month the month, 1 (January) to 12
   * @param day the day of the month, 1 to 31
   * @param description the description
   */
  @PublicAPI
  public FreeDayOfYear(int month, int day, String description) {
    super(description);
    this.month = month;
    this.day = day;
  }

  @PublicAPI
  public int getMonth() {
    return month;
  }

  @PublicAPI
  public int getDay() {
    return day;
  }

  @Override
  public String getValue() {
    return String.format("%02d-%02d", month, day);
  }
}
