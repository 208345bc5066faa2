/*
 * Checks that going back two business hours across midnight gives the same result whether the
 * calendar has no working times or has a working time that ends at 23:59:59. Each case builds a
 * calculator from a proxy configuration that answers only the working-time and free-day queries.
 * Each case then steps back from an instant early on the 11th.
 */
package ch.veltavan.ivy.application.calendar.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.WorkingTime;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Going back over midnight charges the second from 23:59:59 to 24:00 of a working time that ends at 23:59:59, as going
 * forward does.
 */
class WorkDayAndTimeCalculatorTest
{
  @Test
  void backwardOverMidnightMirrorsForward()
  {
    // An empty working-time list is expected to count every hour: two hours back from 01:00 on the
    // 11th lands at 23:00 on the 10th.
    var fullDay = calculator(List.of());
    assertEquals(new DateTime(2024, 1, 10, 23, 0, 0), fullDay.getDateTimeBeforeBusinessPeriod(
            new BusinessDuration(-7200), new DateTime(2024, 1, 11, 1, 0, 0)));
    var untilMidnight = calculator(List.of(new WorkingTime(new Time(8, 0, 0), new Time(23, 59, 59))));
    // Going back from 09:00 to 08:00 uses the first hour. The second hour must start from 24:00 of
    // the 10th to end at 23:00, where starting from 23:59:59 would give 22:59:59.
    assertEquals(new DateTime(2024, 1, 10, 23, 0, 0), untilMidnight.getDateTimeBeforeBusinessPeriod(
            new BusinessDuration(-7200), new DateTime(2024, 1, 11, 9, 0, 0)));
  }

  private static WorkDayAndTimeCalculator calculator(List<WorkingTime> workingTimes)
  {
    // The proxy answers each configuration method by its name. The working times come from the
    // argument, the free dates, weekdays, days of year and Easter-relative days are all empty
    // lists, and any other method returns null.
    var configuration = (IBusinessCalendarConfiguration) Proxy.newProxyInstance(
            IBusinessCalendarConfiguration.class.getClassLoader(), new Class<?>[] {IBusinessCalendarConfiguration.class},
            (proxy, method, args) -> switch (method.getName())
            {
              case "getWorkingTimes" -> workingTimes;
              case "getFreeDates", "getFreeDaysOfWeek", "getFreeDaysOfYear", "getFreeEasterRelativeDays" -> List.of();
              default -> null;
            });
    return new WorkDayAndTimeCalculator(configuration);
  }
}
