/*
 * Serves as the default business calendar: every calculation method delegates to a
 * BusinessCalendar built lazily from one configuration. That configuration is the one given to the
 * constructor or, if that is null, the root configuration from the settings. get(name) resolves
 * other calendars by name through the settings and falls back to this object for blank or unknown
 * names, logging a warning only for unknown ones. Returning this, rather than the inner calendar,
 * keeps the fallback lazy and its name consistent with getName.
 */
package ch.veltavan.ivy.application.calendar.impl;

import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;

public class DefaultBusinessCalendar implements IDefaultBusinessCalendar
{
  private static final Logger LOGGER = Logger.getClassLogger(DefaultBusinessCalendar.class);
  private final IBusinessCalendarSettings settings;
  /**
   * Fixed at construction; all delegated calculations use this configuration.
   */
  private final IBusinessCalendarConfiguration defaultCalendarConfiguration;
  
  /**
   * Created on the first call to getDefaultBusinessCalendar and reused afterwards.
   */
  private IBusinessCalendar defaultCalendar;

  public DefaultBusinessCalendar(IBusinessCalendarSettings settings, IBusinessCalendarConfiguration defaultCalendarConfiguration)
  {
    this.settings = settings;
    // A null configuration is resolved to the root once, here, so later lookups of the root do not
    // change this instance.
    if (defaultCalendarConfiguration == null)
    {
      defaultCalendarConfiguration = settings.getRootBusinessCalendarConfiguration();
    }
    this.defaultCalendarConfiguration = defaultCalendarConfiguration;
  }
  
  /**
   * Defers building the BusinessCalendar until a name or calculation is first requested, then
   * returns the same instance.
   */
  private IBusinessCalendar getDefaultBusinessCalendar()
  {
    if (defaultCalendar == null)
    {
      defaultCalendar = new BusinessCalendar(defaultCalendarConfiguration);
    }
    return defaultCalendar;
  }

  @Override
  public IBusinessCalendar get(String calendarName)
  {
    if (StringUtils.isBlank(calendarName))
    {
      // A blank name is not an error; the default calendar itself is the answer.
      return this;
    }
    
    IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(calendarName);
    if (config == null)
    {
      LOGGER.warn("Business calendar with identifier '"+calendarName+"' could not be resolved. The default calendar was returned instead.");
      return this;
    }
    
    // Each successful lookup builds a new BusinessCalendar; nothing is cached per name.
    return new BusinessCalendar(config);
  }
  
  @Override
  public String getName()
  {
    return getDefaultBusinessCalendar().getName();
  }

  /**
   * This and every method below pass their arguments unchanged to the lazily built default
   * calendar, so results equal that calendar's for the same inputs.
   */
  @Override
  public Date getWorkDayIn(Number relativeWorkDays)
  {
    return getDefaultBusinessCalendar().getWorkDayIn(relativeWorkDays);
  }

  @Override
  public Date getWorkDayIn(Date startDate, Number relativeWorkDays)
  {
    return getDefaultBusinessCalendar().getWorkDayIn(startDate, relativeWorkDays);
  }

  @Override
  public DateTime getWorkDayIn(Number relativeWorkDays, Time dayTime)
  {
    return getDefaultBusinessCalendar().getWorkDayIn(relativeWorkDays, dayTime);
  }

  @Override
  public DateTime getWorkDayIn(DateTime startDate, Number relativeWorkDays)
  {
    return getDefaultBusinessCalendar().getWorkDayIn(startDate, relativeWorkDays);
  }

  @Override
  public DateTime getWorkDayIn(Date startDate, Number relativeWorkDays, Time dayTime)
  {
    return getDefaultBusinessCalendar().getWorkDayIn(startDate, relativeWorkDays, dayTime);
  }

  @Override
  public Date getFirstWorkDayOfWeek(Number relativeWeeks)
  {
    return getDefaultBusinessCalendar().getFirstWorkDayOfWeek(relativeWeeks);
  }

  @Override
  public Date getFirstWorkDayOfMonth(Number relativeMonths)
  {
    return getDefaultBusinessCalendar().getFirstWorkDayOfMonth(relativeMonths);
  }

  @Override
  public Date getFirstWorkDayOfYear(Number relativeYears)
  {
    return getDefaultBusinessCalendar().getFirstWorkDayOfYear(relativeYears);
  }

  @Override
  public Date getLastWorkDayOfWeek(Number relativeWeeks)
  {
    return getDefaultBusinessCalendar().getLastWorkDayOfWeek(relativeWeeks);
  }

  @Override
  public Date getLastWorkDayOfMonth(Number relativeMonths)
  {
    return getDefaultBusinessCalendar().getLastWorkDayOfMonth(relativeMonths);
  }

  @Override
  public Date getLastWorkDayOfYear(Number relativeYears)
  {
    return getDefaultBusinessCalendar().getLastWorkDayOfYear(relativeYears);
  }

  @Override
  public DateTime getBusinessTimeIn(BusinessDuration businessDuration)
  {
    return getDefaultBusinessCalendar().getBusinessTimeIn(businessDuration);
  }

  @Override
  public DateTime getBusinessTimeIn(DateTime startDate, BusinessDuration businessDuration)
  {
    return getDefaultBusinessCalendar().getBusinessTimeIn(startDate, businessDuration);
  }

  @Override
  public BusinessDuration getBusinessDuration(DateTime start, DateTime end)
  {
    return getDefaultBusinessCalendar().getBusinessDuration(start, end);
  }

  @Override
  public boolean isWorkDay(Date date)
  {
    return getDefaultBusinessCalendar().isWorkDay(date);
  }

  @Override
  public boolean isWorkTime(DateTime dateTime)
  {
    return getDefaultBusinessCalendar().isWorkTime(dateTime);
  }
  
  @Override
  public String toString()
  {
    // Returning the name forces creation of the underlying calendar if it does not exist yet.
    return getName();
  }
}
