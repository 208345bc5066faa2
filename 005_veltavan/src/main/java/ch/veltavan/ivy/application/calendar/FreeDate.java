package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Date;

/**
 * A free day at a fixed date, e.g. a company holiday. Stored as "yyyy-MM-dd".
 */
@PublicAPI
public class FreeDate extends CalendarListEntry {
  private final Date date;

  @PublicAPI
  public FreeDate(Date date, String description) {
    super(description);
    this.date = date;
  }

  @PublicAPI
  public Date getDate() {
    return date;
  }

  @Override
  public String getValue() {
    return date.toString();
  }
}
