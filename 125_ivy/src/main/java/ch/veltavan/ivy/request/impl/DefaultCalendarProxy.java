package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.restricted.DefaultBusinessCalendar;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;

/**
 * This proxy class is a placeholder and delegate for an {@link IDefaultBusinessCalendar}.
 * All calls are delegated to the calendar override if one is set, otherwise to the business calendar
 * of the current task, or, if there is no task, to the business calendar of the application's
 * actual environment.
 *
 */
public class DefaultCalendarProxy implements IDefaultBusinessCalendar
{
  /**
   * Null means no override. It is set only by setCalendarOverride with a non-default id and
   * cleared only by removeCalendarOverride.
   */
  private IDefaultBusinessCalendar calendarOverride;
  
  /**
   * Set the calendar override, i.e. make sure all further calls use the calendar with the given id
   * from the current application's business calendar settings.
   * Nothing is changed if the id is <code>null</code> or the default value.
   * @param calendarId
   */
  public void setCalendarOverride(Long calendarId)
  {
    // A null or default id leaves any existing override in place; removeCalendarOverride is the
    // only way to clear it. The application is read at call time, so the override uses the
    // settings of the current application.
    if (calendarId != null && !IvyDefaultValues.isDefaultObject(calendarId))
    {
      // create a calendar for the given id from the application's calendar settings
      calendarOverride = new DefaultBusinessCalendar(MetaData.getApplication().getBusinessCalendarSettings(), calendarId);
    }
  }

  public void removeCalendarOverride()
  {
    this.calendarOverride = null;
  }

  /**
   * Resolved anew on every call, in the order override, current task, actual environment. A task
   * or override change therefore takes effect with the next delegated call.
   */
  private IDefaultBusinessCalendar getDefaultCalendar()
  {
    if (calendarOverride != null)
    {
      return this.calendarOverride;
    }
    else if (MetaData.getTask() != null)
    {
      return MetaData.getTask().getBusinessCalendar();
    }
    else
    {
      // without a task the calendar of the actual environment is used
      return MetaData.getApplication().getActualEnvironment().getBusinessCalendar();
    }
  }

  /**
   * Every method below forwards its arguments unchanged to the calendar resolved at that moment
   * and returns its result as is.
   */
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
  public DateTime getBusinessTimeIn(DateTime startDateTime, BusinessDuration businessDuration)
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
    return getDefaultCalendar().get(calendarName);
  }
}
