package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

/**
 * A business calendar: it knows the work days and the working times, and calculates with them.
 */
@PublicAPI
public interface IBusinessCalendar
{
  /**
   * @return the name of the calendar
   */
  @PublicAPI
  String getName();

  /**
   * @param relativeWorkDays number of work days from today (negative: before)
   * @return the work day
   */
  @PublicAPI
  Date getWorkDayIn(Number relativeWorkDays);

  /**
   * @param startDate the day to count from
   * @param relativeWorkDays number of work days from the start date (negative: before)
   * @return the work day
   */
  @PublicAPI
  Date getWorkDayIn(Date startDate, Number relativeWorkDays);

  /**
   * @param relativeWorkDays number of work days from today (negative: before)
   * @param dayTime the time of day of the result
   * @return the work day at the given time
   */
  @PublicAPI
  DateTime getWorkDayIn(Number relativeWorkDays, Time dayTime);

  /**
   * @param startDate the day and time to count from
   * @param relativeWorkDays number of work days from the start (negative: before)
   * @return the work day at the start's time
   */
  @PublicAPI
  DateTime getWorkDayIn(DateTime startDate, Number relativeWorkDays);

  /**
   * @param startDate the day to count from
   * @param relativeWorkDays number of work days from the start date (negative: before)
   * @param dayTime the time of day of the result
   * @return the work day at the given time
   */
  @PublicAPI
  DateTime getWorkDayIn(Date startDate, Number relativeWorkDays, Time dayTime);

  /**
   * @param relativeWeeks weeks from the current week
   * @return the first work day of that week
   */
  @PublicAPI
  Date getFirstWorkDayOfWeek(Number relativeWeeks);

  /**
   * @param relativeMonths months from the current month
   * @return the first work day of that month
   */
  @PublicAPI
  Date getFirstWorkDayOfMonth(Number relativeMonths);

  /**
   * @param relativeYears years from the current year
   * @return the first work day of that year
   */
  @PublicAPI
  Date getFirstWorkDayOfYear(Number relativeYears);

  /**
   * @param relativeWeeks weeks from the current week
   * @return the last work day of that week
   */
  @PublicAPI
  Date getLastWorkDayOfWeek(Number relativeWeeks);

  /**
   * @param relativeMonths months from the current month
   * @return the last work day of that month
   */
  @PublicAPI
  Date getLastWorkDayOfMonth(Number relativeMonths);

  /**
   * @param relativeYears years from the current year
   * @return the last work day of that year
   */
  @PublicAPI
  Date getLastWorkDayOfYear(Number relativeYears);

  /**
   * @param businessDuration working time to add to now
   * @return the time when the working time has passed
   */
  @PublicAPI
  DateTime getBusinessTimeIn(BusinessDuration businessDuration);

  /**
   * @param startDate the time to start at
   * @param businessDuration working time to add
   * @return the time when the working time has passed
   */
  @PublicAPI
  DateTime getBusinessTimeIn(DateTime startDate, BusinessDuration businessDuration);

  /**
   * @param start the start
   * @param end the end
   * @return the working time between start and end
   */
  @PublicAPI
  BusinessDuration getBusinessDuration(DateTime start, DateTime end);

  /**
   * @param date a day
   * @return true if the day is a work day
   */
  @PublicAPI
  boolean isWorkDay(Date date);

  /**
   * @param dateTime a time
   * @return true if the time is within the working time of a work day
   */
  @PublicAPI
  boolean isWorkTime(DateTime dateTime);
}
