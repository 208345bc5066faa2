/*
 * Answers, for one flattened calendar configuration, whether a day is free under four kinds of
 * rule: exact dates, weekdays, month/day of year, and offsets from Easter. Exact dates and
 * weekdays are turned into sets on first use and cached. Month/day and Easter rules are scanned on
 * every call, with only the Easter day of year cached per year. Callers pass the date parts
 * already split out; the only date arithmetic here is the Easter offset.
 */
package ch.veltavan.ivy.application.calendar.impl;

import ch.veltavan.ivy.application.calendar.FreeDate;
import ch.veltavan.ivy.application.calendar.FreeDayOfWeek;
import ch.veltavan.ivy.application.calendar.FreeDayOfYear;
import ch.veltavan.ivy.application.calendar.FreeEasterRelativeDay;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.util.date.Weekday;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class FlatCalendarHelper
{
  private final FlatCalendarConfiguration configuration;
  private Set<Date> configuredFreeDates;
  private Set<Weekday> configuredFreeWeekdays;
  /**
   * Maps a year to the day of year of Easter, filled on demand and never cleared.
   */
  private final Map<Integer, Integer> easterDayInYearCache = new HashMap<>();

  FlatCalendarHelper(FlatCalendarConfiguration configuration)
  {
    this.configuration = configuration;
  }

  boolean isConfiguredFreeDate(Date date)
  {
    // Set membership relies on the equals and hashCode of Date.
    return getConfiguredFreeDates().contains(date);
  }
  
  private Set<Date> getConfiguredFreeDates()
  {
    if (configuredFreeDates == null)
    {
      configuredFreeDates = new HashSet<>();
      for (FreeDate configuredDate : configuration.getFreeDates())
      {
        configuredFreeDates.add(configuredDate.getDate());
      }
    }
    
    return configuredFreeDates;
  }
  
  boolean isConfiguredFreeDateOfWeek(Weekday weekDay)
  {
    return getConfiguredFreeWeekdays().contains(weekDay);
  }

  private Set<Weekday> getConfiguredFreeWeekdays()
  {
    if (configuredFreeWeekdays == null)
    {
      // An EnumSet is used because Weekday is an enum type.
      configuredFreeWeekdays = EnumSet.noneOf(Weekday.class);
      for (FreeDayOfWeek configuredDay : configuration.getFreeDaysOfWeek())
      {
        configuredFreeWeekdays.add(configuredDay.getDayOfWeek());
      }
    }
    
    return configuredFreeWeekdays;
  }
  
  /**
   * Month and day are compared directly with getMonth and getDay, so the caller must pass them in
   * the numbering those return.
   */
  boolean isConfiguredFreeDayOfYear(int month, int day)
  {
    for (FreeDayOfYear configuredDay : configuration.getFreeDaysOfYear())
    {
      if (configuredDay.getDay() == day && configuredDay.getMonth() == month)
      {
        return true;
      }
    }
    
    return false;
  }

  boolean isConfiguredFreeEasterRelativeDate(int year, int dayOfYear)
  {
    try
    {
      // If the Easter lookup throws IllegalArgumentException for this year, the catch below makes
      // the day count as not free under this rule.
      int easterDay = getDayOfEasternIn(year);
      // Example: Easter on day 100 and dayOfYear 102 give an offset of 2, matching a configured
      // getDaysSinceEaster of 2; day 99 gives -1.
      int currentDayRelativeToEastern = dayOfYear - easterDay;

      for (FreeEasterRelativeDay configuredDate : configuration.getFreeEasterRelativeDays())
      {
        if (configuredDate.getDaysSinceEaster() == currentDayRelativeToEastern)
        {
          return true;
        }
      }
    }
    catch (IllegalArgumentException ex)
    {
      // No valid holyday could be determined for this date. Thus, it
      // is not an eastern day
    }
    
    return false;
  }

  private int getDayOfEasternIn(int year)
  {
    // If findHolyDay throws, computeIfAbsent stores nothing, so that year is looked up again on
    // the next call.
    return easterDayInYearCache.computeIfAbsent(year, y -> Easter.findHolyDay(y).get(Calendar.DAY_OF_YEAR));
  }
}
