package ch.veltavan.ivy.workflow.internal.custom.field;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Helpers for custom field values.
 */
public final class CustomFieldUtil
{
  private CustomFieldUtil()
  {
  }

  /**
   * Timestamp custom field values are kept as {@link Timestamp}, the type the database hands back,
   * so a stored value and a read value compare equal.
   *
   * @param value a date, or null
   * @return the date as timestamp, the value itself if it is one already, or null
   */
  public static Timestamp convertDateToTimestamp(Date value)
  {
    if (value == null || value instanceof Timestamp)
    {
      return (Timestamp) value;
    }
    return new Timestamp(value.getTime());
  }
}
