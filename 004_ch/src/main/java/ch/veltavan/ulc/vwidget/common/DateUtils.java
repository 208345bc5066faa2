package ch.veltavan.ulc.vwidget.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts the dates that the server and the client of the widget library exchange as text, in
 * the form yyyy-MM-dd; an empty text stands for no date.
 */
public final class DateUtils
{
  private static final String FORMAT = "yyyy-MM-dd";

  private DateUtils()
  {
  }

  /**
   * @return the date of the text, <code>null</code> for an empty or unreadable text
   */
  public static Date convertStringToDate(String text)
  {
    if (text == null || text.isBlank())
    {
      return null;
    }
    try
    {
      return new SimpleDateFormat(FORMAT).parse(text.trim());
    }
    catch (ParseException ex)
    {
      return null;
    }
  }

  /**
   * @return the text of the date, an empty text for <code>null</code>
   */
  public static String convertDateToString(Date date)
  {
    return date == null ? "" : new SimpleDateFormat(FORMAT).format(date);
  }
}
