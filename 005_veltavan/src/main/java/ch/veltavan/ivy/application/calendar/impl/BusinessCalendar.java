/*
 * Answers work-day and business-time questions for one configured calendar, leaving the free-day
 * and working-hour rules to a WorkDayAndTimeCalculator built from the configuration. Methods
 * without a start value begin at the current instant from getCalendar, which also applies the
 * configured first day of week so that week navigation matches the configuration. Each date method
 * moves a java.util.Calendar by plain calendar arithmetic to a candidate day. The calculator then
 * steps it onto a working day, forward or backward. For durations and business times, this class
 * only resolves the sign.
 */
package ch.veltavan.ivy.application.calendar.impl;

import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

import java.util.Calendar;

public class BusinessCalendar implements IBusinessCalendar
{
  public static final String BUSINESS_CALENDAR = "BusinessCalendar";
  private final WorkDayAndTimeCalculator workDateTimeCalculator;
  /**
   * Calendar constant of the configured first weekday, applied to every calendar that getCalendar
   * creates.
   */
  private final int firstDayOfWeek;
  private final String name;

  public BusinessCalendar(IBusinessCalendarConfiguration calendarConfiguration)
  {
    firstDayOfWeek = calendarConfiguration.getFirstDayOfWeek().getCalendarValue();
    workDateTimeCalculator = new WorkDayAndTimeCalculator(calendarConfiguration);
    name = calendarConfiguration.getName();
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public Date getWorkDayIn(Number relativeWorkDays)
  {
    Calendar now = getCalendar();
    return getWorkDayIn(now, relativeWorkDays);
  }

  @Override
  public Date getWorkDayIn(Date startDate, Number relativeWorkDays)
  {
    Calendar calendar = startDate.toCalendar();
    return getWorkDayIn(calendar, relativeWorkDays);
  }

  /**
   * Steps one day at a time and, after each step, lets the calculator move the calendar to a
   * working day, once per requested work day, keeping the time of day. With Saturday and Sunday
   * free, starting on a Saturday with 0 bumps the count to 1 and yields Monday, while starting on
   * a working day with 0 yields that same day.
   */
  private Date getWorkDayIn(Calendar calendar, Number relativeWorkDays)
  {
    if (relativeWorkDays.intValue() >= 0)
    {
      // Add one working day, if date is not a working day!
      // i.e. if date is 29.10.2006 (9:15) => 1 working day => 31.10.2006 9:15
      if (!workDateTimeCalculator.calendarDateIsWorkingDay(calendar))
      {
        relativeWorkDays = relativeWorkDays.intValue() + 1;
      }

      while (relativeWorkDays.intValue() > 0)
      {
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        // The return value is discarded, so only the calculator's effect on calendar carries into
        // the next step and the result.
        workDateTimeCalculator.getNextWorkingDate(calendar);

        relativeWorkDays = relativeWorkDays.intValue() - 1;
      }
    }
    else
    {
      // Going backwards adds no extra day for a non-working start: with Saturday and Sunday free,
      // -1 from a Sunday steps to Saturday and then back to Friday.
      while (relativeWorkDays.intValue() < 0)
      {
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        workDateTimeCalculator.getNextWorkingDateBackwards(calendar);

        relativeWorkDays = relativeWorkDays.intValue() + 1;
      }
    }

    return new Date(calendar.getTime());
  }

  @Override
  public DateTime getWorkDayIn(Number relativeWorkDays, Time dayTime)
  {
    Date today = new Date(getCalendar().getTime());
    return getWorkDayIn(today, relativeWorkDays, dayTime);
  }

  @Override
  public DateTime getWorkDayIn(DateTime startDate, Number relativeWorkDays)
  {
    return getWorkDayIn(startDate.getDate(), relativeWorkDays, startDate.getTime());
  }

  @Override
  public DateTime getWorkDayIn(Date startDate, Number relativeWorkDays, Time dayTime)
  {
    Date workDay = getWorkDayIn(startDate, relativeWorkDays);

    return new DateTime(workDay, dayTime);
  }

  @Override
  public Date getFirstWorkDayOfWeek(Number relativeWeeks)
  {
    Calendar calendar = getCalendar();
    calendar.add(Calendar.WEEK_OF_YEAR, relativeWeeks.intValue());

    goToFirstDayOfCurrentWeek(calendar);

    return workDateTimeCalculator.getNextWorkingDate(calendar);
  }

  /**
   * The offset is weekDay minus firstDay; when the weekday is numbered before firstDay, the branch
   * turns it into weekDay + 7 - firstDay. With Monday (2) first and a Sunday (1), weekDay becomes
   * 1 - 5 = -4, then the offset is 2 - (-4) = 6, so six days back lands on Monday.
   */
  private void goToFirstDayOfCurrentWeek(Calendar calendar)
  {
    int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

    int relativeDayFromFirstDay = weekDay - calendar.getFirstDayOfWeek();

    if (weekDay < calendar.getFirstDayOfWeek())
    {
      int diffToRealFirstDay = calendar.getFirstDayOfWeek() - weekDay;
      int maxDaysOfWeek = calendar.getActualMaximum(Calendar.DAY_OF_WEEK);
      int diffFirstDayToLast = maxDaysOfWeek - calendar.getFirstDayOfWeek();
      weekDay = diffToRealFirstDay - diffFirstDayToLast;
      relativeDayFromFirstDay = calendar.getFirstDayOfWeek() - weekDay;
    }

    calendar.add(Calendar.DAY_OF_MONTH, -relativeDayFromFirstDay);
  }

  /**
   * Weekdays numbered before the first day are shifted by 7 so the position within the week runs
   * from 1 to 7, and the calendar moves forward by 7 minus that position. With Monday first, a
   * Wednesday (4) is position 3 and moves 4 days to Sunday; a Sunday becomes 8, position 7, and
   * stays.
   */
  private void goToLastDayOfCurrentWeek(Calendar calendar)
  {
    int maxDaysOfWeek = calendar.getActualMaximum(Calendar.DAY_OF_WEEK);
    int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

    if (weekDay < calendar.getFirstDayOfWeek())
    {
      weekDay = maxDaysOfWeek + weekDay;
    }

    int defaultFirstDay = 1;
    int relativeDayFromFirstDay = weekDay - calendar.getFirstDayOfWeek() + defaultFirstDay;

    int relativeFromLastDay = maxDaysOfWeek - relativeDayFromFirstDay;

    calendar.add(Calendar.DAY_OF_MONTH, relativeFromLastDay);
  }

  @Override
  public Date getFirstWorkDayOfMonth(Number relativeMonths)
  {
    Calendar calendar = getCalendar();
    calendar.add(Calendar.MONTH, relativeMonths.intValue());

    minimize(calendar, Calendar.DAY_OF_MONTH);

    return workDateTimeCalculator.getNextWorkingDate(calendar);
  }

  @Override
  public Date getFirstWorkDayOfYear(Number relativeYears)
  {
    Calendar calendar = getCalendar();
    calendar.add(Calendar.YEAR, relativeYears.intValue());

    minimize(calendar, Calendar.DAY_OF_YEAR);

    return workDateTimeCalculator.getNextWorkingDate(calendar);
  }

  /**
   * Subtracts the distance from the field's minimum as whole days; Calendar.add carries into month
   * and year, so day 45 of the year goes back 44 days to day 1.
   */
  private void minimize(Calendar calendar, int calendarField)
  {
    int dayDiffFromMinimum = calendar.get(calendarField) - calendar.getActualMinimum(calendarField);

    calendar.add(Calendar.DAY_OF_MONTH, -dayDiffFromMinimum);
  }

  @Override
  public Date getLastWorkDayOfWeek(Number relativeWeeks)
  {
    Calendar calendar = getCalendar();
    calendar.add(Calendar.WEEK_OF_YEAR, relativeWeeks.intValue());

    goToLastDayOfCurrentWeek(calendar);

    return workDateTimeCalculator.getNextWorkingDateBackwards(calendar);
  }

  @Override
  public Date getLastWorkDayOfMonth(Number relativeMonths)
  {
    Calendar calendar = getCalendar();
    calendar.add(Calendar.MONTH, relativeMonths.intValue());

    maximize(calendar, Calendar.DAY_OF_MONTH);

    return workDateTimeCalculator.getNextWorkingDateBackwards(calendar);
  }

  @Override
  public Date getLastWorkDayOfYear(Number relativeYears)
  {
    Calendar calendar = getCalendar();
    calendar.add(Calendar.YEAR, relativeYears.intValue());

    maximize(calendar, Calendar.DAY_OF_YEAR);

    return workDateTimeCalculator.getNextWorkingDateBackwards(calendar);
  }

  /**
   * Adds the distance to the field's actual maximum as days, so in a leap year day 10 of February
   * with DAY_OF_MONTH moves 19 days to day 29.
   */
  private void maximize(Calendar calendar, int calendarField)
  {
    int dayDiffFromMaximum = calendar.getActualMaximum(calendarField) - calendar.get(calendarField);

    calendar.add(Calendar.DAY_OF_MONTH, dayDiffFromMaximum);
  }

  @Override
  public DateTime getBusinessTimeIn(BusinessDuration businessDuration)
  {
    DateTime currentTime = new DateTime(getCalendar().getTime());
    return getBusinessTimeIn(currentTime, businessDuration);
  }

  @Override
  public DateTime getBusinessTimeIn(DateTime startDate, BusinessDuration businessDuration)
  {
    // A zero duration takes the forward branch.
    if (businessDuration.toNumber() >= 0)
    {
      return workDateTimeCalculator.getDateTimeAfterBusinessPeriod(businessDuration, startDate);
    }

    return workDateTimeCalculator.getDateTimeBeforeBusinessPeriod(businessDuration, startDate);
  }

  @Override
  public BusinessDuration getBusinessDuration(DateTime start, DateTime end)
  {
    BusinessDuration businessDuration;

    // The calculator always gets the earlier instant first; for a reversed range the result is
    // negated, so swapping start and end only flips the sign.
    if (end.compareTo(start) >= 0)
    {
      businessDuration = workDateTimeCalculator.calculateBusinessDuration(start, end);
    }
    else
    {
      businessDuration = workDateTimeCalculator.calculateBusinessDuration(end, start);
      businessDuration = businessDuration.multiply(-1);
    }

    return businessDuration.normalize();
  }

  @Override
  public boolean isWorkDay(Date date)
  {
    return workDateTimeCalculator.calendarDateIsWorkingDay(date.toCalendar());
  }

  @Override
  public boolean isWorkTime(DateTime dateTime)
  {
    return workDateTimeCalculator.calendarDateTimeIsWorkTime(dateTime.toCalendar());
  }

  /**
   * Creates a fresh calendar initialized with the configured {@link #firstDayOfWeek}.
   * 
   * @return the prepared calendar
   */
  protected Calendar getCalendar()
  {
    Calendar calendar = Calendar.getInstance();
    // Both week helpers read getFirstDayOfWeek from the calendar, so this setting decides where a
    // week starts and ends.
    calendar.setFirstDayOfWeek(firstDayOfWeek);
    return calendar;
  }

  @Override
  public String toString()
  {
    return name;
  }

}
