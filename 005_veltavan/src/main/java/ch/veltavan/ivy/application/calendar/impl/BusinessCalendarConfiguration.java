/*
 * Loads, edits and stores the settings of one named business calendar kept in the application
 * configuration under keys of the form BusinessCalendars.<name>.<key>. The constructor reads the
 * stored values once into fields: parent name, own first day of week, sorted working times, and
 * free days parsed from one FreeDays map into four lists by format. Getters hand out the live
 * lists, so callers edit them in place and then call save, which wipes the list keys and rewrites
 * them from memory. Static helpers list calendars, find one by name or locate the root without a
 * parent. The inherited first day of week is resolved through Parent keys in the stored
 * configuration, not in memory.
 */
package ch.veltavan.ivy.application.calendar.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.calendar.CalendarListEntry;
import ch.veltavan.ivy.application.calendar.FreeDate;
import ch.veltavan.ivy.application.calendar.FreeDayOfWeek;
import ch.veltavan.ivy.application.calendar.FreeDayOfYear;
import ch.veltavan.ivy.application.calendar.FreeEasterRelativeDay;
import ch.veltavan.ivy.application.calendar.IBusinessCalendarConfiguration;
import ch.veltavan.ivy.application.calendar.WorkingTime;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.util.date.Weekday;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BusinessCalendarConfiguration implements IBusinessCalendarConfiguration
{

  /**
   * Prefix that an easter-relative free-day value must start with after lowercasing.
   */
  private static final String EASTER = "easter";

  /**
   * Matches the text after "easter": an optional-whitespace sign and then an optional-whitespace
   * digit run, such as " + 1" or "-2".
   */
  private static final Pattern EASTER_PATTERN = Pattern.compile("\\s*([+-])\\s*(\\d+)");

  /**
   * Two-digit month 01 to 12, a dash, and a two-digit day 01 to 31, such as "12-25"; single digits
   * like "1-5" don't match.
   */
  private static final Pattern DAYOFYEAR_PATTERN = Pattern.compile("(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-1])");

  private static final String DEFAULT_ROOT_CALENDAR_NAME = "Default";

  private static final String BUSINESS_CALENDARS = "BusinessCalendars";
  private static final String BUSINESS_CALENDARS_PREFIX = BUSINESS_CALENDARS + ".";
  private static final String[] BUSINESS_CALENDAR_SUBKEYS =
          new String[] {
                  BusinessCal.PARENT,
                  BusinessCal.FIRST_DAY_OF_WEEK,
                  BusinessCal.WORKING_TIMES + ".*",
                  BusinessCal.FREE_DAYS + ".*"
          };

  private final String name;

  private final Application app;

  /**
   * Empty when this calendar has no Parent key; getOrCreateRoot treats such a calendar as a root.
   */
  private Optional<String> optParent;
  /**
   * Only this calendar's own setting; empty means getFirstDayOfWeek resolves an inherited value.
   */
  private Optional<Weekday> firstDayOfWeek;

  private List<FreeDate> freeDates;
  private List<FreeDayOfWeek> freeDaysOfWeek;
  private List<FreeDayOfYear> freeDaysOfYear;
  private List<FreeEasterRelativeDay> freeEasterRelativeDays;

  private List<WorkingTime> workingTimes;

  BusinessCalendarConfiguration(String name, Application app)
  {
    this.name = name;
    this.app = app;
    this.initializeValues();
  }

  /**
   * Every FreeDays entry is offered to all four converters, and each converter returns null for a
   * value outside its format. Those nulls are filtered out, so an entry lands in each list whose
   * converter accepts it. The map keys become the entries' descriptions.
   */
  private void initializeValues()
  {
    Map<String, String> freeDays = getConfigMap(app, name, BusinessCal.FREE_DAYS);

    freeDates = freeDays.entrySet().stream()
            .map(entry -> convertToFreeDate(entry.getKey(), entry.getValue()))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    Collections.sort(freeDates);

    // Uppercased because Weekday.valueOf matches constant names exactly, so "saturday" becomes
    // SATURDAY.
    freeDaysOfWeek = freeDays.entrySet().stream()
            .map(entry -> convertToFreeDayOfWeek(entry.getKey(), entry.getValue().toUpperCase(Locale.US)))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    Collections.sort(freeDaysOfWeek);

    freeDaysOfYear = freeDays.entrySet().stream()
            .map(entry -> convertToFreeDayOfYear(entry.getKey(), entry.getValue()))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    Collections.sort(freeDaysOfYear);

    // Lowercased so that the "easter" prefix test ignores case.
    freeEasterRelativeDays = freeDays.entrySet().stream()
            .map(entry -> convertToEasterRelativeDay(entry.getKey(), entry.getValue().toLowerCase(Locale.US)))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    Collections.sort(freeEasterRelativeDays);

    workingTimes = getConfigMap(app, name, BusinessCal.WORKING_TIMES).entrySet().stream()
            .map(entry -> convertToWorkingTime(entry.getKey(), entry.getValue()))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    Collections.sort(workingTimes);

    optParent = getParent(app, name);
    // Weekday.valueOf throws IllegalArgumentException for a name that isn't a constant, so a
    // stored FirstDayOfWeek it doesn't recognise makes construction fail.
    firstDayOfWeek = getConfigValue(app, name, BusinessCal.FIRST_DAY_OF_WEEK).map(value -> value.toUpperCase(Locale.US)).map(Weekday::valueOf);
  }

  /**
   * Compares names case-insensitively but builds the result with the stored spelling, so getName
   * may differ in case from the argument; returns null when no calendar matches.
   */
  public static BusinessCalendarConfiguration find(String name, Application app)
  {
    return getConfiguration(app).getNames(BUSINESS_CALENDARS, BUSINESS_CALENDAR_SUBKEYS).stream()
            .filter(calName -> name.equalsIgnoreCase(calName))
            .map(calName -> new BusinessCalendarConfiguration(calName, app))
            .findFirst()
            .orElse(null);
  }

  private static IConfiguration getConfiguration(Application app)
  {
    return app.config().get();
  }

  /**
   * Returns the first listed calendar that has no Parent key; otherwise createRoot builds a
   * default in memory, and nothing is written until save is called.
   */
  public static BusinessCalendarConfiguration getOrCreateRoot(Application app)
  {
    List<String> allCalendars = getConfiguration(app).getNames(BUSINESS_CALENDARS, BUSINESS_CALENDAR_SUBKEYS);
    return allCalendars.stream()
            .filter(calName -> !getParent(app, calName).isPresent())
            .map(calName -> new BusinessCalendarConfiguration(calName, app))
            .findFirst()
            .orElseGet(() -> createRoot(app));
  }

  public static BusinessCalendarConfiguration createRoot(Application app)
  {
    // The constructor already reads any stored values under "Default", so the defaults below are
    // added to whatever was loaded.
    BusinessCalendarConfiguration newRoot = new BusinessCalendarConfiguration(DEFAULT_ROOT_CALENDAR_NAME, app);
    newRoot.setFirstDayOfWeek(Weekday.MONDAY);

    // These calls edit the live lists and add entries unsorted; save sorts them before writing.
    List<WorkingTime> workingTimes = newRoot.getWorkingTimes();
    workingTimes.add(new WorkingTime(new Time(13, 0, 0), new Time(17, 0, 0), "afternoon"));
    workingTimes.add(new WorkingTime(new Time(8, 0, 0), new Time(12, 0, 0), "morning"));

    List<FreeDayOfWeek> freeWeekDays = newRoot.getFreeDaysOfWeek();
    freeWeekDays.add(new FreeDayOfWeek(Weekday.SATURDAY, "weekend1"));
    freeWeekDays.add(new FreeDayOfWeek(Weekday.SUNDAY, "weekend2"));

    return newRoot;
  }

  public static List<BusinessCalendarConfiguration> findAll(Application app)
  {
    List<String> allCalendars = getConfiguration(app).getNames(BUSINESS_CALENDARS, BUSINESS_CALENDAR_SUBKEYS);
    return allCalendars.stream()
            .map(calName -> new BusinessCalendarConfiguration(calName, app))
            .collect(Collectors.toList());
  }

  /**
   * Parent names are compared case-sensitively here, unlike the lookup in find.
   */
  public boolean hasChildren()
  {
    List<String> allCalendars = getConfiguration(app).getNames(BUSINESS_CALENDARS, BUSINESS_CALENDAR_SUBKEYS);

    return allCalendars.stream().anyMatch(calName -> name.equals(getParent(app, calName).orElse(null)));
  }

  /**
   * Only the stored entry is removed; this object keeps its loaded values, and a later save writes
   * them back.
   */
  public void delete()
  {
    getConfiguration(app).remove(BUSINESS_CALENDARS_PREFIX + name);
  }

  public void save()
  {
    // Both list keys are cleared first so that entries removed from the in-memory lists don't stay
    // stored; the four free-day lists then share the FreeDays key.
    removeKey(BusinessCal.WORKING_TIMES);
    removeKey(BusinessCal.FREE_DAYS);

    saveConfigValue(BusinessCal.PARENT, optParent.orElse(null));
    saveConfigValue(BusinessCal.FIRST_DAY_OF_WEEK, firstDayOfWeek.map(Enum::toString).orElse(null));

    saveListEntries(BusinessCal.WORKING_TIMES, workingTimes);

    saveListEntries(BusinessCal.FREE_DAYS, freeDates);
    saveListEntries(BusinessCal.FREE_DAYS, freeDaysOfWeek);
    saveListEntries(BusinessCal.FREE_DAYS, freeDaysOfYear);
    saveListEntries(BusinessCal.FREE_DAYS, freeEasterRelativeDays);
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public IBusinessCalendarConfiguration getParent()
  {
    // Builds a new configuration from the stored values on each call, so unsaved changes on
    // another parent object aren't seen; returns null when there is no parent name.
    return getParentName()
            .map(parentName -> new BusinessCalendarConfiguration(parentName, app))
            .orElse(null);
  }

  public Optional<String> getParentName()
  {
    return optParent;
  }

  @Override
  public void setParent(IBusinessCalendarConfiguration parent)
  {
    API.checkNotNull(parent, "parent");
    this.optParent = Optional.of(parent.getName());
  }

  @Override
  public Weekday getFirstDayOfWeek()
  {
    // Uses this calendar's own value first, then stored FirstDayOfWeek values up the parent chain,
    // then the JVM default.
    return firstDayOfWeek
            .orElseGet(() -> findInheritedFirstDay(app, optParent, BusinessCal.FIRST_DAY_OF_WEEK));
  }

  @Override
  public void setFirstDayOfWeek(Weekday firstDayOfWeek)
  {
    API.checkNotNull(firstDayOfWeek, "firstDayOfWeek");
    this.firstDayOfWeek = Optional.of(firstDayOfWeek);
  }

  @Override
  public List<WorkingTime> getWorkingTimes()
  {
    return workingTimes;
  }

  @Override
  public List<FreeEasterRelativeDay> getFreeEasterRelativeDays()
  {
    return freeEasterRelativeDays;
  }

  @Override
  public List<FreeDayOfYear> getFreeDaysOfYear()
  {
    return freeDaysOfYear;
  }

  @Override
  public List<FreeDayOfWeek> getFreeDaysOfWeek()
  {
    return freeDaysOfWeek;
  }

  @Override
  public List<FreeDate> getFreeDates()
  {
    return freeDates;
  }

  /**
   * <p>Generate a hash code from all properties of the calendar.</p>
   * 
   * @return The hash code for the calendar
   */
  @Override
  public int hashCode()
  {
    // HashCodeBuilder requires both constructor numbers to be odd. The fields match those in
    // equals, and since the lists are live and mutable, editing them changes the hash.
    return new HashCodeBuilder(31, 3)
            .append(name)
            .append(optParent)
            .append(firstDayOfWeek)
            .append(freeDates)
            .append(freeDaysOfWeek)
            .append(freeDaysOfYear)
            .append(freeEasterRelativeDays)
            .append(workingTimes)
            .toHashCode();
  }

  /**
   * <p>
   * Compare this calendar configuration with the given Object.
   * </p>
   * 
   * <p>
   * Two BusinessCalendarConfiguration are equal if the calendar is equal in all properties.
   * </p>
   * 
   * @param obj The object to compare with
   * @return True if the calendar is equal, false otherwise
   */
  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if ((obj == null) || (obj.getClass() != this.getClass()))
    {
      return false;
    }

    BusinessCalendarConfiguration otherConfig = (BusinessCalendarConfiguration) obj;
    // Lists compare element by element in order, so sorting at load and save keeps equal contents
    // equal.
    return new EqualsBuilder().append(this.name, otherConfig.name)
            .append(optParent, otherConfig.optParent)
            .append(firstDayOfWeek, otherConfig.firstDayOfWeek)
            .append(freeDates, otherConfig.freeDates)
            .append(freeDaysOfWeek, otherConfig.freeDaysOfWeek)
            .append(freeDaysOfYear, otherConfig.freeDaysOfYear)
            .append(freeEasterRelativeDays, otherConfig.freeEasterRelativeDays)
            .append(workingTimes, otherConfig.workingTimes)
            .isEquals();
  }

  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * Walks Parent keys read from storage and returns the first FirstDayOfWeek found. With no parent
   * left, it falls back to the first day of week of a default Calendar, which follows the JVM's
   * default locale.
   */
  private static Weekday findInheritedFirstDay(Application app, Optional<String> parentName, String key)
  {
    if (!parentName.isPresent())
    {
      return Weekday.getWeekday(Calendar.getInstance().getFirstDayOfWeek());
    }
    return getConfigValue(app, parentName.get(), key).map(value -> value.toUpperCase(Locale.US)).map(Weekday::valueOf)
    .orElseGet(() -> findInheritedFirstDay(app, getParent(app, parentName.get()), key));
  }

  private static Optional<String> getConfigValue(Application app, String calendarName, String key)
  {
    String configPath = toCalendarKey(calendarName, key);
    return getConfiguration(app).get(configPath);
  }

  private void saveConfigValue(String key, String value)
  {
    String configPath = toCalendarKey(name, key);
    getConfiguration(app).set(configPath, value);
  }

  /**
   * Sorts the caller's list in place before writing, so the in-memory order changes too.
   */
  private void saveListEntries(String key, List<? extends CalendarListEntry> listOfDays)
  {
    Collections.sort(listOfDays);
    listOfDays.forEach(day -> saveListEntry(key, day, listOfDays));
  }

  /**
   * Each entry is stored as <key>.<description> with its value; a blank description is replaced
   * first, and the generated name stays on the entry.
   */
  private void saveListEntry(String key, CalendarListEntry entry, List<? extends CalendarListEntry> allEntries)
  {
    generateNameIfEmpty(entry, allEntries);
    saveConfigValue(key + "." + entry.getDescription(), entry.getValue());
  }

  /**
   * Builds a name from the entry's simple class name plus the lowest counter not yet used in the
   * same list. Two blank FreeDate entries become FreeDate1 and FreeDate2, because the first name
   * is set before the second entry is checked. An existing description FreeDate1 pushes a blank
   * entry to FreeDate2.
   */
  private static void generateNameIfEmpty(CalendarListEntry entry, List<? extends CalendarListEntry> allEntries)
  {
    if (StringUtils.isBlank(entry.getDescription()))
    {
      String className = entry.getClass().getSimpleName();
      int counter = 1;
      String generatedName = className + counter;
      while (nameExistsInList(generatedName, allEntries))
      {
        counter++;
        generatedName = className + counter;
      }
      entry.setDescription(generatedName);
    }
  }

  private static boolean nameExistsInList(String name, List<? extends CalendarListEntry> listOfDays)
  {
    if (listOfDays.stream().filter(freeDay -> name.equals(freeDay.getDescription())).count() > 0)
    {
      return true;
    }
    return false;
  }

  private void removeKey(String key)
  {
    String deletePath = toCalendarKey(name, key);
    getConfiguration(app).remove(deletePath);
  }

  private static Map<String, String> getConfigMap(Application app, String calendarName, String key)
  {
    ConfigKey configPath = toKey(calendarName, key);
    return getConfiguration(app).getMap(configPath);
  }

  private static Optional<String> getParent(Application app, String calendarName)
  {
    String parentPath = toCalendarKey(calendarName, BusinessCal.PARENT);
    return getConfiguration(app).get(parentPath);
  }

  private static String toCalendarKey(String calendarName, String key)
  {
    return BUSINESS_CALENDARS_PREFIX + calendarName + "." + key;
  }

  private static ConfigKey toKey(String calendarName, String key)
  {
    return ConfigKey.create(BUSINESS_CALENDARS).append(calendarName).append(key);
  }

  /**
   * Needs exactly one dash: "08:00 - 12:00" gives two trimmed times, while a value with no dash or
   * with two dashes yields null. The map key becomes the description.
   */
  private static WorkingTime convertToWorkingTime(String key, String yamlValue)
  {
    String[] times = yamlValue.split("-");
    if (times.length == 2)
    {
      return new WorkingTime(new Time(times[0].trim()), new Time(times[1].trim()), key);
    }
    return null;
  }

  /**
   * The value arrives lowercased. A remainder such as "+1" or " - 2" is parsed with its sign,
   * since Integer.parseInt accepts a leading plus. A bare "easter", or any remainder that doesn't
   * match, still creates an entry with offset 0. A digit run beyond int range makes parseInt throw
   * NumberFormatException, which isn't caught.
   */
  private static FreeEasterRelativeDay convertToEasterRelativeDay(String key, String yamlValue)
  {
    if (!yamlValue.startsWith(EASTER))
    {
      return null;
    }
    int relativeValue = 0;
    Matcher m = EASTER_PATTERN.matcher(yamlValue.substring(EASTER.length()));
    if (m.matches())
    {
      relativeValue = Integer.parseInt(m.group(1) + m.group(2));
    }
    return new FreeEasterRelativeDay(relativeValue, key);
  }

  /**
   * The pattern checks only each field's range, not whether the day exists in that month.
   */
  private static FreeDayOfYear convertToFreeDayOfYear(String key, String yamlValue)
  {
    Matcher m = DAYOFYEAR_PATTERN.matcher(yamlValue);
    if (m.matches())
    {
      return new FreeDayOfYear(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), key);
    }
    return null;
  }

  /**
   * The value arrives uppercased; a name that isn't a Weekday constant makes valueOf throw
   * IllegalArgumentException, which becomes null.
   */
  private static FreeDayOfWeek convertToFreeDayOfWeek(String key, String yamlValue)
  {
    try
    {
      return new FreeDayOfWeek(Weekday.valueOf(yamlValue), key);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }

  /**
   * Keeps only the text before the first "T", or the whole value if there is none, so a date-time
   * value counts by its date part; a value that the Date constructor rejects with
   * IllegalArgumentException yields null.
   */
  private static FreeDate convertToFreeDate(String key, String yamlValue)
  {
    try
    {
      return new FreeDate(new Date(StringUtils.substringBefore(yamlValue, "T")), key);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }

  /**
   * Subkey names under BusinessCalendars.<name>, used both for reading and for save.
   */
  private interface BusinessCal
  {
    String PARENT = "Parent";
    String FIRST_DAY_OF_WEEK = "FirstDayOfWeek";
    String WORKING_TIMES = "WorkingTimes";
    String FREE_DAYS = "FreeDays";
  }

}
