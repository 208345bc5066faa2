/*
 * Sets a date on a JVDatePicker so its editor text names the same calendar day as the requested
 * date, checking each try by parsing that text back in the default time zone.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ulc.vwidget.client.JVDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jdesktop.swingx.calendar.CalendarUtils;

public final class DatePickerUtils
{
  private DatePickerUtils()
  {
  }

  public static void setSuitableDateToAvoidTimeZone(JVDatePicker datePicker, Date date, List<Object> formats)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    // Tries -1, 0 and +1 days and stops at the first whose editor text gives back the original
    // day, month and year; for 10 March it sets 9, 10, then 11 March, and with no match 11 March
    // stays set.
    for (int i = -1; i <= 1; i++)
    {
      Calendar shiftedCalendar = (Calendar) calendar.clone();
      CalendarUtils.add(shiftedCalendar, Calendar.DAY_OF_MONTH, i);
      datePicker.setDate(shiftedCalendar.getTime());

      int dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
      int month = calendar.get(Calendar.MONTH);
      int year = calendar.get(Calendar.YEAR);

      String textOnEditor = datePicker.getEditor().getText();
      Calendar calendarOnEditor = getCalendarOfDateAsStringOnEditor(formats, textOnEditor);
      boolean isSameDay = dateOfMonth == calendarOnEditor.get(Calendar.DAY_OF_MONTH);
      boolean isSameMonth = month == calendarOnEditor.get(Calendar.MONTH);
      boolean isSameYear = year == calendarOnEditor.get(Calendar.YEAR);

      if (isSameDay && isSameMonth && isSameYear)
      {
        break;
      }
    }
  }

  public static Calendar getCalendarOfDateAsStringOnEditor(List<Object> formats, String textOnEditor)
  {
    Date parseDate = null;
    for (Object format : formats)
    {
      // Cloning keeps the shared formats' time zones unchanged; the loop doesn't stop on success,
      // so the last format that parses wins, and with none the current time is returned.
      SimpleDateFormat dateFormat = (SimpleDateFormat) ((SimpleDateFormat) format).clone();
      dateFormat.setTimeZone(TimeZone.getDefault());
      try
      {
        parseDate = dateFormat.parse(textOnEditor);
      }
      catch (ParseException e)
      {
        // text does not match this format; try the next one
      }
    }
    Calendar calendar = Calendar.getInstance();
    if (parseDate != null)
    {
      calendar.setTime(parseDate);
    }
    return calendar;
  }
}
