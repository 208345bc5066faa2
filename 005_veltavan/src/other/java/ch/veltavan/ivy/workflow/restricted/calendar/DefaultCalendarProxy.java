/*
 * Implements the default business calendar interface by forwarding every call to a calendar chosen
 * again on each call. It uses a calendar named through setCalendarOverride if one is held, else
 * the business calendar of the current task, else the default calendar of the current application.
 * The override is instance state, so it affects only callers that share this proxy object. The
 * task and application fallbacks are read from the environment at call time, so one proxy can
 * answer from different calendars as that context changes. With neither a task nor an application
 * present, every calendar method throws an IvyRuntimeException.
 */
package ch.veltavan.ivy.workflow.restricted.calendar;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.IvyRuntimeException;

/**
 * Proxy to access the currently active {@link IDefaultBusinessCalendar}.
 * <p>
 * Calls are delegated to the calendar override if one is set, otherwise to the calendar of the
 * current task, otherwise to the default calendar of the current application.
 */
public class DefaultCalendarProxy implements IDefaultBusinessCalendar
{
  /**
   * Calendar built from a named configuration; null means fall back to the task or application
   * calendar on each call.
   */
  private IDefaultBusinessCalendar calendarOverride;

  public void setCalendarOverride(String calendarName)
  {
    // A null or default-valued name is ignored rather than clearing the override, so any earlier
    // override stays in effect; only removeCalendarOverride drops it.
    if (calendarName != null && !IvyDefaultValues.isDefaultObject(calendarName)) {
      // The configuration is looked up in the application current at this moment and the built
      // calendar is kept, so later application changes do not reach it.
      IBusinessCalendarSettings settings = IBusinessCalendarSettings.of(Application.current());
      IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(calendarName);
      calendarOverride = IDefaultBusinessCalendar.create(settings, config);
    }
  }

  public void removeCalendarOverride()
  {
    calendarOverride = null;
  }

  /**
   * @see IDefaultBusinessCalendar#of(Application)
   */
  private IDefaultBusinessCalendar getDefaultCalendar()
  {
    // Precedence is override, then task, then application; for example, while an override is set,
    // the task's own calendar is never consulted.
    if (calendarOverride != null) {
      return calendarOverride;
    }

    ITask task = ITask.current();
    if (task != null) {
      return task.getBusinessCalendar();
    }
    
    Application app = Application.current();
    // Reached only when there is no override and no current task.
    if (app == null) {
      throw new IvyRuntimeException("No task and now application found on environment");
    }
    return IDefaultBusinessCalendar.of(app);
  }
  
  @Override
  public String getName() {
    // Every delegating method resolves its target anew through getDefaultCalendar, so two
    // consecutive calls may hit different calendars if the override or context changes in between.
    return getDefaultCalendar().getName();
  }

  @Override
  public Date getWorkDayIn(Number relativeWorkDays) {
    return getDefaultCalendar().getWorkDayIn(relativeWorkDays);
  }

  @Override
  public Date getWorkDayIn(Date startDate, Number relativeWorkDays) {
    return getDefaultCalendar().getWorkDayIn(startDate, relativeWorkDays);
  }

  @Override
  public DateTime getWorkDayIn(DateTime startDateTime, Number relativeWorkDays) {
    return getDefaultCalendar().getWorkDayIn(startDateTime, relativeWorkDays);
  }

  @Override
  public DateTime getWorkDayIn(Number relativeWorkDays, Time dayTime) {
    return getDefaultCalendar().getWorkDayIn(relativeWorkDays, dayTime);
  }

  @Override
  public DateTime getWorkDayIn(Date startDate, Number relativeWorkDays, Time dayTime) {
    return getDefaultCalendar().getWorkDayIn(startDate, relativeWorkDays, dayTime);
  }

  @Override
  public Date getFirstWorkDayOfWeek(Number relativeWeeks) {
    return getDefaultCalendar().getFirstWorkDayOfWeek(relativeWeeks);
  }

  @Override
  public Date getFirstWorkDayOfMonth(Number relativeMonths) {
    return getDefaultCalendar().getFirstWorkDayOfMonth(relativeMonths);
  }

  @Override
  public Date getFirstWorkDayOfYear(Number relativeYears) {
    return getDefaultCalendar().getFirstWorkDayOfYear(relativeYears);
  }

  @Override
  public Date getLastWorkDayOfWeek(Number relativeWeeks) {
    return getDefaultCalendar().getLastWorkDayOfWeek(relativeWeeks);
  }

  @Override
  public Date getLastWorkDayOfMonth(Number relativeMonths) {
    return getDefaultCalendar().getLastWorkDayOfMonth(relativeMonths);
  }

  @Override
  public Date getLastWorkDayOfYear(Number relativeYears) {
    return getDefaultCalendar().getLastWorkDayOfYear(relativeYears);
  }

  @Override
  public DateTime getBusinessTimeIn(BusinessDuration businessDuration) {
    return getDefaultCalendar().getBusinessTimeIn(businessDuration);
  }

  @Override
  public DateTime getBusinessTimeIn(DateTime startDateTime, BusinessDuration businessDuration) {
    return getDefaultCalendar().getBusinessTimeIn(startDateTime, businessDuration);
  }

  @Override
  public BusinessDuration getBusinessDuration(DateTime start, DateTime end) {
    return getDefaultCalendar().getBusinessDuration(start, end);
  }

  @Override
  public boolean isWorkDay(Date date) {
    return getDefaultCalendar().isWorkDay(date);
  }

  @Override
  public boolean isWorkTime(DateTime dateTime) {
    return getDefaultCalendar().isWorkTime(dateTime);
  }

  @Override
  public IBusinessCalendar get(String calendarName) {
    return getDefaultCalendar().get(calendarName);
  }
  
}
