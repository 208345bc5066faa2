/*
 * Decides whether a calendar day is a working day and finds the nearest working day forwards or
 * backwards from a given one. A day is free if any of four checks matches, tried in order:
 * configured fixed free dates, free weekdays, yearly free days and Easter-relative free days.
 * findWorkingDate moves the caller's Calendar itself a day at a time until a working day is
 * reached, so the passed Calendar ends on the returned date.
 */
package ch.veltavan.ivy.application.calendar.impl;

import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.util.date.Weekday;

import java.util.Calendar;

public class WorkDayCalculator {

  /**
   * The loop throws only once daysTested exceeds this value, so up to 1001 single-day steps are
   * taken before giving up.
   */
  private static final int MAX_WORK_DAY_TESTS = 1000;
  private final FlatCalendarHelper configHelper;

  public WorkDayCalculator(IBusinessCalendarConfiguration configuration) {
    configHelper = new FlatCalendarHelper(new FlatCalendarConfiguration(configuration));
  }

  public boolean calendarDateIsWorkingDay(final Calendar calendar) {

    Date dateToCheck = new Date(calendar.getTime());

    if (configHelper.isConfiguredFreeDate(dateToCheck)) {
      return false;
    }

    Weekday weekDayToCheck = Weekday.getWeekday(calendar.getTime());

    if (configHelper.isConfiguredFreeDateOfWeek(weekDayToCheck)) {
      return false;
    }

    if (configHelper.isConfiguredFreeDayOfYear(dateToCheck.getMonth(), dateToCheck.getDay())) {
      return false;
    }

    // Easter-relative free days are matched by year and day of year rather than by month and day,
    // because Easter falls on a different date each year.
    int currentYear = calendar.get(Calendar.YEAR);
    int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    if (configHelper.isConfiguredFreeEasterRelativeDate(currentYear, currentDayOfYear)) {
      return false;
    }

    return true;
  }

  public Date getNextWorkingDate(Calendar calendar) {
    return findWorkingDate(calendar, 1);
  }

  public Date getNextWorkingDateBackwards(Calendar calendar) {
    return findWorkingDate(calendar, -1);
  }

  private Date findWorkingDate(Calendar calendar, int dayStep) {
    int daysTested = 0;
    // A start day that is already a working day is returned as it is, with no step taken.
    while (!calendarDateIsWorkingDay(calendar)) {
      if (daysTested > MAX_WORK_DAY_TESTS) {
        throw new IllegalArgumentException(
                "Could not found a working date after stepping " + MAX_WORK_DAY_TESTS + " days trough. "
                        + "Normally this is caused by a configuration where no working dates can exist.");
      }

      calendar.add(Calendar.DAY_OF_YEAR, dayStep);
      daysTested++;
    }

    return new Date(calendar.getTime());
  }

}
