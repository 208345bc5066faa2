package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;

/**
 * A free day relative to Easter Sunday of every year, e.g. -2 for Good Friday. Stored as "easter",
 * "easter+1" or "easter-2".
 */
@PublicAPI
public class FreeEasterRelativeDay extends CalendarListEntry {
  private final int daysSinceEaster;

  @PublicAPI
  public FreeEasterRelativeDay(int daysSinceEaster, String description) {
    super(description);
    this.daysSinceEaster = daysSinceEaster;
  }

  @PublicAPI
  public int getDaysSinceEaster() {
    return daysSinceEaster;
  }

  @Override
  public String getValue() {
    if (daysSinceEaster == 0) {
      return "easter";
    }
    return "easter" + (daysSinceEaster > 0 ? "+" : "-") + Math.abs(daysSinceEaster);
  }

  /**
   * Easter relative days are ordered by their distance to Easter.
   */
  @Override
  public int compareTo(CalendarListEntry other) {
    if (other instanceof FreeEasterRelativeDay otherDay && daysSinceEaster != otherDay.daysSinceEaster) {
      return Integer.compare(daysSinceEaster, otherDay.daysSinceEaster);
    }
    return super.compareTo(other);
  }
}
