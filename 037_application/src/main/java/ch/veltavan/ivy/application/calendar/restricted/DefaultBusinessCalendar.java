/*
 * Business calendar that forwards every calculation to a BusinessCalendar built lazily from one
 * configuration, and that can also hand out other calendars by name. The constructor falls back to
 * the settings' root configuration when none is given. get(name) looks the name up in the settings
 * and returns a fresh BusinessCalendar, or this object itself when the name is blank or cannot be
 * found, logging a warning in the second case. The lazily built calendar is created on first use
 * and reused afterwards.
 */
package ch.veltavan.ivy.application.calendar.restricted;

import ch.veltavan.ivy.application.calendar.IBusinessCalendar;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarSettings;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.calendar.impl.BusinessCalendar;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Default {@link IDefaultBusinessCalendar} implementation.
 */
public class DefaultBusinessCalendar implements IDefaultBusinessCalendar
{
  private static final Logger LOGGER = Logger.getClassLogger(DefaultBusinessCalendar.class);

  /**
   * Used twice: for the root configuration fallback in the constructor and for name lookups in
   * get.
   */
  private final IBusinessCalendarSettings settings;
  /**
   * Fixed at construction, and the only input the lazily built default calendar is made from.
   */
  private final IBusinessCalendarConfiguration defaultCalendarConfiguration;
  /**
   * Null until the first delegating call; getDefaultBusinessCalendar fills it once and returns the
   * same instance afterwards.
   */
  private IBusinessCalendar defaultCalendar;

  public DefaultBusinessCalendar(IBusinessCalendarSettings settings, IBusinessCalendarConfiguration defaultCalendarConfiguration)
  {
    this.settings = settings;
    // A null argument selects the root configuration from settings, so passing null means using
    // the root calendar.
    if (defaultCalendarConfiguration == null)
    {
      defaultCalendarConfiguration = settings.getRootBusinessCalendarConfiguration();
    }
    this.defaultCalendarConfiguration = defaultCalendarConfiguration;
  }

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
    // Blank covers null, empty and whitespace-only names, e.g. " " returns this default calendar
    // without any lookup.
    if (StringUtils.isBlank(calendarName))
    {
      return this;
    }
    IBusinessCalendarConfiguration config = settings.findBusinessCalendarConfiguration(calendarName);
    if (config == null)
    {
      // An unknown name does not fail: the caller gets the default calendar, and this warning is
      // the only sign of it.
      LOGGER.warn("Business calendar with identifier '" + calendarName + "' could not be resolved. The default calendar was returned instead.");
      return this;
    }
    // A new BusinessCalendar is built on every call for a named calendar; unlike the default one,
    // it is not cached.
    return new BusinessCalendar(config);
  }
  
  @Override
  public String getName()
  {
    // Delegates, so asking for the name forces the lazy creation of the default calendar.
    return getDefaultBusinessCalendar().getName();
  }
  
  @Override
  public Date getWorkDayIn(Number relativeWorkDays)
  {
    // This and every calculation below only forward to the lazily built default calendar, so their
    // results follow its configuration.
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
    // Builds the default calendar if it does not yet exist, because getName delegates to it.
    return getName();
  }
  
  /**
   * Null-tolerant helper: returns null for a null calendar instead of throwing, otherwise the
   * calendar's own name.
   */
  public static String getNameOrNull(IBusinessCalendar calendar)
  {
    if (calendar == null)
    {
      return null;
    }
    return calendar.getName();
  }
}
