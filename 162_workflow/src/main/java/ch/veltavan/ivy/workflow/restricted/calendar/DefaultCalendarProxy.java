/*
 * Acts as the default business calendar by resolving a real calendar on every call and passing the
 * call through unchanged. An explicitly set override wins. Otherwise the current task's calendar
 * is used, and if there is no task, the current application's. Each call resolves again, so
 * results follow whichever task or application is current at that moment. The override stays until
 * `removeCalendarOverride` is called.
 */
package ch.veltavan.ivy.workflow.restricted.calendar;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.IvyRuntimeException;

public class DefaultCalendarProxy implements IDefaultBusinessCalendar
{
  /**
   * Set by `setCalendarOverride`; while non-null it replaces task and application lookup.
   */
  private IDefaultBusinessCalendar calendarOverride;

  public void setCalendarOverride(String calendarName)
  {
    // A null or default-value name leaves any existing override in place rather than clearing it.
    if (calendarName != null && !IvyDefaultValues.isDefaultObject(calendarName))
    {
      IBusinessCalendarSettings settings = IApplication.current().getBusinessCalendarSettings();
      // The named configuration is looked up in the current application's calendar settings.
      IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(calendarName);
      this.calendarOverride = new DefaultBusinessCalendar(settings, config);
    }
  }

  public void removeCalendarOverride()
  {
    this.calendarOverride = null;
  }

  /**
   * The order of checks is override, then current task, then current application; the first one
   * present decides.
   */
  private IDefaultBusinessCalendar getDefaultCalendar()
  {
    if (calendarOverride != null)
    {
      return calendarOverride;
    }

    var task = ITask.current();
    if (task != null)
    {
      return task.getBusinessCalendar();
    }

    var app = (IApplicationInternal)IApplication.current();
    // Reached only with no override and no current task; then a missing application means no
    // calendar can be found.
    if (app == null)
    {
      throw new IvyRuntimeException("No task and now application found on environment");
    }
    return app.getBusinessCalendar();
  }

  @Override
  public String getName()
  {
    return getDefaultCalendar().getName();
  }

  @Override
  public Date getWorkDayIn(Number relativeWorkDays)
  {
    return getDefaultCalendar().getWorkDayIn(relativeWorkDays);
  }

  @Override
  public Date getWorkDayIn(Date startDate, Number relativeWorkDays)
  {
    return getDefaultCalendar().getWorkDayIn(startDate, relativeWorkDays);
  }

  @Override
  public DateTime getWorkDayIn(DateTime startDateTime, Number relativeWorkDays)
  {
    return getDefaultCalendar().getWorkDayIn(startDateTime, relativeWorkDays);
  }

  @Override
  public DateTime getWorkDayIn(Number relativeWorkDays, Time dayTime)
  {
    return getDefaultCalendar().getWorkDayIn(relativeWorkDays, dayTime);
  }

  @Override
  public DateTime getWorkDayIn(Date startDate, Number relativeWorkDays, Time dayTime)
  {
    return getDefaultCalendar().getWorkDayIn(startDate, relativeWorkDays, dayTime);
  }

  @Override
  public Date getFirstWorkDayOfWeek(Number relativeWeeks)
  {
    return getDefaultCalendar().getFirstWorkDayOfWeek(relativeWeeks);
  }

  @Override
  public Date getFirstWorkDayOfMonth(Number relativeMonths)
  {
    return getDefaultCalendar().getFirstWorkDayOfMonth(relativeMonths);
  }

  @Override
  public Date getFirstWorkDayOfYear(Number relativeYears)
  {
    return getDefaultCalendar().getFirstWorkDayOfYear(relativeYears);
  }

  @Override
  public Date getLastWorkDayOfWeek(Number relativeWeeks)
  {
    return getDefaultCalendar().getLastWorkDayOfWeek(relativeWeeks);
  }

  @Override
  public Date getLastWorkDayOfMonth(Number relativeMonths)
  {
    return getDefaultCalendar().getLastWorkDayOfMonth(relativeMonths);
  }

  @Override
  public Date getLastWorkDayOfYear(Number relativeYears)
  {
    return getDefaultCalendar().getLastWorkDayOfYear(relativeYears);
  }

  @Override
  public DateTime getBusinessTimeIn(BusinessDuration businessDuration)
  {
    return getDefaultCalendar().getBusinessTimeIn(businessDuration);
  }

  @Override
  public DateTime getBusinessTimeIn(DateTime startDateTime,
          BusinessDuration businessDuration)
  {
    return getDefaultCalendar().getBusinessTimeIn(startDateTime, businessDuration);
  }

  @Override
  public BusinessDuration getBusinessDuration(DateTime start, DateTime end)
  {
    return getDefaultCalendar().getBusinessDuration(start, end);
  }

  @Override
  public boolean isWorkDay(Date date)
  {
    return getDefaultCalendar().isWorkDay(date);
  }

  @Override
  public boolean isWorkTime(DateTime dateTime)
  {
    return getDefaultCalendar().isWorkTime(dateTime);
  }

  @Override
  public IBusinessCalendar get(String calendarName)
  {
    // Named lookups also go through the resolved calendar, so they use that calendar's settings.
    return getDefaultCalendar().get(calendarName);
  }
}
