package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.DateTime;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class BusinessRuntimeCalculator
{

  private BusinessRuntimeCalculator() {}

  /**
   * Computes the business runtime between a given start and end date.
   * 
   * Both dates are rounded to full seconds before calculation so that the milliseconds cannot decide between "00:00" or "24:00".
   */
  public static BusinessDuration compute(IBusinessCalendar calendar, Date startTimestamp, Date endTimestamp)
  {
    // Rounding is half-up: 10:00:00.500 becomes 10:00:01, while 10:00:00.499 stays at 10:00:00.
    DateTime start = new DateTime(DateUtils.round(startTimestamp, Calendar.SECOND));
    DateTime end = new DateTime(DateUtils.round(endTimestamp, Calendar.SECOND));
    return calendar.getBusinessDuration(start, end);
  }

}
