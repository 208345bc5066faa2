package ch.veltavan.util.date;

import ch.veltavan.api.PublicAPI;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.Strings;

/** Representation of weekdays. */
@PublicAPI
public enum Weekday {
  /** Sunday */
  @PublicAPI SUNDAY(Calendar.SUNDAY),
  /** Monday */
  @PublicAPI MONDAY(Calendar.MONDAY),
  /** Tuesday */
  @PublicAPI TUESDAY(Calendar.TUESDAY),
  /** Wednesday */
  @PublicAPI WEDNESDAY(Calendar.WEDNESDAY),
  /** Thursday */
  @PublicAPI THURSDAY(Calendar.THURSDAY),
  /** Friday */
  @PublicAPI FRIDAY(Calendar.FRIDAY),
  /** Saturday */
  @PublicAPI SATURDAY(Calendar.SATURDAY);


  private final int fCalendarWeekdayValue;

  private Weekday(int calendarWeekdayValue) {
    fCalendarWeekdayValue = calendarWeekdayValue;
  }

  /**
   * Returns the name of this weekday in english language.
   * @return English weekday name.
   */
  @PublicAPI
  public String getName() {
    return getLocalizedName(Locale.ENGLISH);
  }

  /**
   * Returns the short name of this weekday in english language.
   * @return English short name
   */
  @PublicAPI
  public String getShortName() {
    return getShortLocalizedName(Locale.ENGLISH);
  }

  /**
   * Returns the full name of this weekday in specific language.
   * @param locale language locale. If <code>locale</code> is
   * <code>null</code> the default locale will be used instead.
   * @return language-specific name.
   */
  @PublicAPI
  public String getLocalizedName(Locale locale) {
    if (locale==null) {
      locale = Locale.getDefault();
    }
    DateFormatSymbols symbols = new DateFormatSymbols(locale);
    String[] weekdays = symbols.getWeekdays();
    return weekdays[fCalendarWeekdayValue];
  }

  /**
   * Return the short name of this weekday in specific language.
   * @param locale language locale. If <code>locale</code> is
   * <code>null</code> the default locale will be used instead.
   * @return language-specific short name.
   */
  @PublicAPI
  public String getShortLocalizedName(Locale locale) {
    if (locale==null) {
      locale = Locale.getDefault();
    }
    DateFormatSymbols symbols = new DateFormatSymbols(locale);
    String[] weekdays = symbols.getShortWeekdays();
    return Strings.CS.removeEnd(weekdays[fCalendarWeekdayValue], ".");
  }

  /**
   * Returns the java calendar constant for this weekday.
   * @return Calendar constant.
   */
  @PublicAPI
  public int getCalendarValue() {
    return fCalendarWeekdayValue;
  }

  /**
   * Returns the weekday of specific date.
   * @param d date.
   * @return weekday of date or current weekday is date is <code>null</code>.
   */
  @PublicAPI
  public static Weekday getWeekday(Date d) {
    if (d==null) {
      return getCurrentWeekday();
    }
    Calendar now = Calendar.getInstance();
    now.setTime(d);
    return getWeekday(now);
  }

  /**
   * Returns the weekday of a specific calendar.
   * @param cal calendar or current calendar if <code>cal</code> is <code>null</code>
   * @return Weekday of calendar.
   */
  @PublicAPI
  public static Weekday getWeekday(Calendar cal) {
    if (cal==null) {
      cal = Calendar.getInstance();
    }
    int calendarDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    return getWeekday(calendarDayOfWeek);
  }

  /**
   * Returns the weekday of the current date.
   * @return current weekday
   */
  @PublicAPI
  public static Weekday getCurrentWeekday() {
    return getWeekday(Calendar.getInstance());
  }

  /**
   * The weekday for a java calendar specific weekday value.
   * @param calendarDayofWeek. The calendar constants defined in the java {@link Calendar} class.
   * @return {@link Weekday} of the calendar constant.
   */
  @PublicAPI
  public static Weekday getWeekday(int calendarDayofWeek) {
    calendarDayofWeek -= 1;
    Weekday[] weekdays = values();
    if (calendarDayofWeek>=0 && calendarDayofWeek < weekdays.length) {
      return weekdays[calendarDayofWeek];
    }
    return null;
  }

}
