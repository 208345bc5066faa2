package ch.veltavan.ivy.application.calendar.impl;

import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.WorkingTime;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Time;

import java.util.Calendar;
import java.util.TreeMap;

public class WorkDayAndTimeCalculator extends WorkDayCalculator {

  private static final Duration ONE_DAY = new Duration(0, 0, 1, 0, 0, 0);
  private static final BusinessDuration ONE_SECOND = new BusinessDuration(1l);
  private final TreeMap<Time, WorkingTime> workTimeStarts = new TreeMap<>();
  private final FlatCalendarConfiguration configuration;

  public WorkDayAndTimeCalculator(IBusinessCalendarConfiguration configuration) {
    super(configuration);
    this.configuration = new FlatCalendarConfiguration(configuration);
  }

  public DateTime getDateTimeAfterBusinessPeriod(BusinessDuration businessDuration,
          DateTime currentTime) {

    // Each pass finishes inside a period or uses it up to its end. Example with 08:00-12:00 and
    // 13:00-17:00, 2h from 11:00: 1h is used until 12:00, then a jump to 13:00, result 14:00.
    while (true) {
      currentTime = increaseDateUntilItRepresentsAWorkingDay(currentTime);

      // determine wether we are at offTime or not
      WorkingTime workingTime = currentWorkTime(currentTime.getTime());

      boolean isOffTime = workingTime == null;
      if (isOffTime) {
        // Compares with the last period start, not its end, which holds only because the time
        // already lies outside every period.
        if (timeIsAfterLastWorkingPeriodOfThisDay(currentTime)) {
          currentTime = getNextDayAtMidnight(currentTime);
          continue;
        }

        // we are at offTime today
        workingTime = getNextWorkTimeInSameDay(currentTime);
        currentTime = addTimeDifference(currentTime, workingTime.getStart());
      }

      // if the remaining business duration fits into the current working time,
      // it is converted to ivy time and added to the current time
      Duration durationUntilWorkTimeEnd = workingTime.getEnd().minus(currentTime.getTime());
      if (durationUntilWorkTimeEnd.toNumber() >= businessDuration.toNumber()) {
        return currentTime.add(asDuration(businessDuration));
      }

      // ok, we have to substract from workingTime and continue with the next
      // element
      DateTime atTheEndOfWorkTime = new DateTime(currentTime.getDate(), workingTime.getEnd());

      BusinessDuration durationLeft = businessDuration
              .subtract(asBusinessDuration(durationUntilWorkTimeEnd));
      // when reaching the end of day (aka 23:59:59)
      // it is before 24:00 (aka 00:00 of the next day)
      // and therefore 1 more business second has been used
      if (atTheEndOfWorkTime.getTime().equals(new Time(23, 59, 59))) {
        durationLeft = durationLeft.subtract(ONE_SECOND);
      }

      businessDuration = durationLeft;
      currentTime = atTheEndOfWorkTime;
    }
  }

  private static Duration asDuration(BusinessDuration businessDuration) {
    return new Duration(businessDuration.toNumber());
  }

  private static BusinessDuration asBusinessDuration(Duration duration) {
    return new BusinessDuration(duration.toNumber());
  }
  
  private DateTime increaseDateUntilItRepresentsAWorkingDay(DateTime start) {
    Date workingDate = getNextWorkingDate(start.toCalendar());
    // An unchanged date keeps its time of day, and a skipped date restarts at 00:00:00 of the
    // working day found.
    if (workingDate.equals(start.getDate())) {
      return start;
    }
    return new DateTime(workingDate, new Time(0, 0, 0));
  }

  private WorkingTime getNextWorkTimeInSameDay(DateTime currentTime) {
    // Reached only when the time lies in no period and is not after the last start, so ceilingKey
    // finds a start.
    Time nextMatchingStart = getWorkTimeStarts().ceilingKey(currentTime.getTime());
    return getWorkTimeStarts().get(nextMatchingStart);
  }

  private DateTime getNextDayAtMidnight(DateTime currentDateTime) {
    Date nextDay = currentDateTime.getDate().add(ONE_DAY);
    return new DateTime(nextDay, new Time(0, 0, 0));
  }

  /**
   * Periods are start inclusive and end exclusive, so a time equal to a period end counts as off
   * time. Returns null when no period contains the time.
   */
  private WorkingTime currentWorkTime(Time currentTime) {
    for (WorkingTime workingTime : getWorkTimeStarts().values()) {
      if (currentTime.compareTo(workingTime.getStart()) < 0) {
        continue;
      }
      if (currentTime.compareTo(workingTime.getEnd()) >= 0) {
        continue;
      }
      return workingTime;
    }
    return null;
  }

  /**
   * Built once on first use, ordered by period start. With no configured working times the single
   * period is 00:00:00-23:59:59, so the map is never empty afterwards and firstKey and lastKey
   * cannot throw.
   */
  private TreeMap<Time, WorkingTime> getWorkTimeStarts() {
    if (workTimeStarts.isEmpty()) {
      if (configuration.getWorkingTimes().isEmpty()) {
        WorkingTime fullDay = new WorkingTime(new Time(0, 0, 0), new Time(23, 59, 59));
        workTimeStarts.put(fullDay.getStart(), fullDay);
      }
      for (WorkingTime workTime : configuration.getWorkingTimes()) {
        workTimeStarts.put(workTime.getStart(), workTime);
      }
    }
    return workTimeStarts;
  }

  private boolean timeIsAfterLastWorkingPeriodOfThisDay(DateTime start) {
    if (start.getTime().compareTo(getWorkTimeStarts().lastKey()) > 0) {
      return true;
    }

    return false;
  }

  private DateTime addTimeDifference(DateTime dateTime, Time timeToAdd) {
    Duration timeDifference = timeToAdd.minus(dateTime.getTime());
    return dateTime.add(timeDifference);
  }

  public BusinessDuration calculateBusinessDuration(DateTime start, DateTime end) {
    return this.calculateBusinessDurationInternal(start, end,
            BusinessDuration.UNINITIALIZED_BUSINESS_DURATION);
  }

  private BusinessDuration calculateBusinessDurationInternal(DateTime start, DateTime end,
          BusinessDuration businessDuration) {

    while (true) {
      start = increaseDateUntilItRepresentsAWorkingDay(start);

      // determine wether we are at offTime or not
      WorkingTime workingTime = currentWorkTime(start.getTime());

      boolean isOffTime = workingTime == null;
      if (isOffTime) {
        if (timeIsAfterLastWorkingPeriodOfThisDay(start)) {
          start = getNextDayAtMidnight(start);
          continue;
        }

        // calculate time needed until next working time starts ...
        workingTime = getNextWorkTimeInSameDay(start);
        start = addTimeDifference(start, workingTime.getStart());
      }

      // The next period starts after end, so the accumulated duration is the result.
      if (start.compareTo(end) > 0) {
        return businessDuration;
      }

      boolean isWorkingTimeLongerThanNeededTime = workingTime.getEnd().compareTo(end.getTime()) >= 0;
      boolean isDateEqualToEndDate = start.getDate().equals(end.getDate());

      // Finishes only on end's date when the current period ends at or after end's time. Otherwise
      // the rest of the period is counted and the loop goes on.
      if (isDateEqualToEndDate && isWorkingTimeLongerThanNeededTime) {
        // calculate work time between current time and end and return ...
        Duration durationBetweenStartAndEnd = end.getTime().minus(start.getTime());
        return businessDuration.add(asBusinessDuration(durationBetweenStartAndEnd));
      }

      // end lies beyond the current working time

      // calculate time needed for working in current working time and add it to
      // businessDuration
      Duration workLeftToday = workingTime.getEnd().minus(start.getTime());
      businessDuration = businessDuration.add(asBusinessDuration(workLeftToday));
      if (workingTime.getEnd().equals(new Time(23, 59, 59))) {
        // when reaching the end of day (aka 23:59:59)
        // it is before 24:00 (aka 00:00 of the next day)
        // and therefore we need to add 1 business second
        businessDuration = businessDuration.add(ONE_SECOND);
      }
      start = addTimeDifference(start, workingTime.getEnd());
    }
  }

  public DateTime getDateTimeBeforeBusinessPeriod(BusinessDuration businessDuration,
          DateTime currentTime) {

    while (true) {
      currentTime = decreaseDateUntilItRepresentsAWorkingDay(currentTime);

      // determine wether we are at offTime or not
      WorkingTime workingTime = currentWorkTimeBackwards(currentTime.getTime());

      boolean isOffTime = workingTime == null;
      if (isOffTime) {
        if (isTimeBeforeFirstWorkingPeriodOfThisDay(currentTime)) {
          currentTime = getLastSecondOfPreviousDay(currentTime);
          // a last working time that ends at 23:59:59 ends at 24:00 (aka 00:00 of the next
          // day), so the step back to 23:59:59 uses 1 more business second
          if (getWorkTimeStarts().lastEntry().getValue().getEnd().equals(new Time(23, 59, 59))) {
            businessDuration = businessDuration.add(ONE_SECOND);
          }
          continue;
        }

        // we are at offTime today
        workingTime = getPreviousWorkTimeInSameDay(currentTime);
        currentTime = addTimeDifference(currentTime, workingTime.getEnd());
      }

      Duration durationUntilWorkTimeStart = workingTime.getStart().minus(currentTime.getTime());
      // Both sides are signed. The distance back to the period start is zero or negative, since
      // the time lies after that start. The remaining duration is added as is, so it moves
      // backwards only when negative. Example, 08:00-12:00 at 11:00 with -2h: -3h <= -2h, so the
      // result is 09:00.
      if (durationUntilWorkTimeStart.toNumber() <= businessDuration.toNumber()) {
        // the remaining business duration fits into the current working time,
        // so it is converted to ivy time and added to the current time
        return currentTime.add(asDuration(businessDuration));
      }

      // we have to continue with the previous working time range
      BusinessDuration durationLeft = businessDuration
              .subtract(asBusinessDuration(durationUntilWorkTimeStart));
      DateTime atTheStartOfWorkTime = currentTime.add(durationUntilWorkTimeStart);

      businessDuration = durationLeft;
      currentTime = atTheStartOfWorkTime;
    }
  }

  private DateTime decreaseDateUntilItRepresentsAWorkingDay(DateTime start) {
    Date workingDate = getNextWorkingDateBackwards(start.toCalendar());
    if (workingDate.equals(start.getDate())) {
      return start;
    }
    // Going backwards, a skipped date restarts at 23:59:59 of the working day found.
    return new DateTime(workingDate, new Time(23, 59, 59));
  }

  private DateTime getLastSecondOfPreviousDay(DateTime currentDateTime) {
    Date previousDay = currentDateTime.getDate().minus(ONE_DAY);
    return new DateTime(previousDay, new Time(23, 59, 59));
  }

  /**
   * Backward mirror of currentWorkTime: start exclusive and end inclusive, so a time equal to a
   * period start counts as off time and the previous period comes next.
   */
  private WorkingTime currentWorkTimeBackwards(Time currentTime) {
    for (WorkingTime workingTime : getWorkTimeStarts().values()) {
      if (currentTime.compareTo(workingTime.getStart()) <= 0) {
        continue;
      }
      if (currentTime.compareTo(workingTime.getEnd()) > 0) {
        continue;
      }
      return workingTime;
    }
    return null;
  }

  private boolean isTimeBeforeFirstWorkingPeriodOfThisDay(DateTime start) {
    if (getWorkTimeStarts().firstKey().compareTo(start.getTime()) >= 0) {
      return true;
    }

    return false;

  }

  private WorkingTime getPreviousWorkTimeInSameDay(DateTime currentTime) {
    // lowerKey gives the latest start strictly before the time. It is reached only when the time
    // is after the first start, so one exists.
    Time matchingStart = getWorkTimeStarts().lowerKey(currentTime.getTime());

    WorkingTime previousWorktime = getWorkTimeStarts().get(matchingStart);
    return previousWorktime;
  }

  public boolean calendarDateTimeIsWorkTime(Calendar calendar) {

    if (!this.calendarDateIsWorkingDay(calendar)) {
      return false;
    }

    // Uses the forward rule, so the exact end time of a period is not work time.
    WorkingTime currentWorkTime = this.currentWorkTime(new Time(calendar.getTime()));

    if (currentWorkTime != null) {
      return true;
    }
    return false;
  }
}
