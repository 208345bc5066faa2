/*
 * Computes the business duration between two dates with a business calendar, after rounding both
 * dates to whole seconds.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.DateTime;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class BusinessRuntimeCalculator
{

  private BusinessRuntimeCalculator()
  {
  }

  public static BusinessDuration compute(IBusinessCalendar calendar, Date startTimestamp, Date endTimestamp)
  {
    // DateUtils.round rounds to the nearest second, for example 10:00:00.600 to 10:00:01 and
    // 10:00:00.400 to 10:00:00.
    DateTime start = new DateTime(DateUtils.round(startTimestamp, Calendar.SECOND));
    DateTime end = new DateTime(DateUtils.round(endTimestamp, Calendar.SECOND));
    return calendar.getBusinessDuration(start, end);
  }

}
