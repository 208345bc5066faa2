/*
 * Parses one calendar's XML configuration and writes its settings as keys below the given prefix
 * through the config writer. convert first writes the first day of the week and the working times.
 * It then writes four kinds of free days: Easter-relative days, weekdays, yearly days and fixed
 * dates. All four free-day kinds share one ConfigNames, so their key names are unique across the
 * whole FreeDays group, while working times get their own instance. The last segment of each
 * entry's key comes from its description element.
 */
package ch.veltavan.ivy.persistence.db.convert.calendar;

import ch.veltavan.ivy.persistence.db.convert.IConfigWriter;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.Xml;
import ch.veltavan.util.date.Weekday;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * Converts one business calendar configuration to a portion of the ivy.yaml file.
 */
final class ConfigurationToYamlConverter {

  private final Xml settings;
  private final String prefix;
  private IConfigWriter configWriter;

  /**
   * Parsing happens here through the Xml type, and that call is the only one in this constructor
   * that can raise the declared SAXException.
   */
  public ConfigurationToYamlConverter(String configuration, String prefix, IConfigWriter configWriter) throws SAXException {
    this.configWriter = configWriter;
    this.settings = new Xml(configuration);
    this.prefix = prefix;
  }

  void convert() throws TransformerException {
    convertFirstDayOfWeek();
    convertWorkingTimes();
    // One instance serves all four free-day kinds. For example, an Easter day and a fixed date
    // both described "Holiday" become FreeDays.Holiday and FreeDays.Holiday1, in call order.
    ConfigNames configNames = new ConfigNames(prefix, Config.FREE_DAYS, Config.FREE_DAY);
    convertFreeEasterRelativeDays(configNames);
    convertFreeDaysOfWeek(configNames);
    convertFreeDaysOfYear(configNames);
    convertFreeDates(configNames);
  }

  private void convertFirstDayOfWeek() throws TransformerException {
    Weekday firstDayOfWeek = getFirstDayOfWeek();
    // Locale.US keeps the lowercasing independent of the default locale, so the weekday name
    // written is the same on any machine.
    configWriter.writeIfNotSet(prefix + Config.DELIM + Config.FIRST_DAY_OF_WEEK, firstDayOfWeek.name().toLowerCase(Locale.US));
  }

  private Weekday getFirstDayOfWeek() throws TransformerException {
    String firstDayOfWeek = settings.getString(XmlTag.FIRST_DAY_OF_WEEK);
    return getWeekday(firstDayOfWeek);
  }

  /**
   * The XML text reaches Weekday.valueOf unchanged, so it must match a name that valueOf accepts,
   * as spelled there.
   */
  private static Weekday getWeekday(String weekday) {
    return Weekday.valueOf(weekday);
  }

  private void convertWorkingTimes() throws TransformerException {
    List<Xml> workingTimes = settings.getNodeList(XmlTag.WORKING_TIMES);
    ConfigNames configNames = new ConfigNames(prefix, Config.WORKING_TIMES, Config.WORKING_TIME);
    for (Xml workingTime : workingTimes) {
      convertWorkingTime(workingTime, configNames);
    }
  }

  private void convertWorkingTime(Xml workingTime, ConfigNames configNames) throws TransformerException {
    String configName = getConfigName(workingTime, configNames);
    Time start = toTime(workingTime.getNode(XmlTag.START));
    Time end = toTime(workingTime.getNode(XmlTag.END));
    // The value is the start and end Time joined by a hyphen, each in its own string form.
    configWriter.writeIfNotSet(configName, new StringBuilder().append(start).append("-").append(end).toString());
  }

  private void convertFreeEasterRelativeDays(ConfigNames configNames) throws TransformerException {
    List<Xml> freeEasterRelativeDays = settings.getNodeList(XmlTag.FREE_EASTER_RELATIVE_DAYS);
    for (Xml freeEasterRelativeDay : freeEasterRelativeDays) {
      convertFreeEasterRelativeDay(freeEasterRelativeDay, configNames);
    }
  }

  private void convertFreeEasterRelativeDay(Xml freeEasterRelativeDay, ConfigNames configNames) throws TransformerException {
    String configName = getConfigName(freeEasterRelativeDay, configNames);
    int daysSinceEaster = freeEasterRelativeDay.getNumber(XmlTag.DAYS_SINCE_EASTER).intValue();

    // Zero gives "easter", 3 gives "easter+3", and -2 gives "easter-2", because a negative int
    // already prints its minus sign.
    String value = Config.EASTER;
    if (daysSinceEaster > 0) {
      value += "+" + daysSinceEaster;
    }
    if (daysSinceEaster < 0) {
      value += daysSinceEaster;
    }
    configWriter.writeIfNotSet(configName, value);
  }

  private void convertFreeDaysOfWeek(ConfigNames configNames) throws TransformerException {
    List<Xml> freeDaysOfWeek = settings.getNodeList(XmlTag.FREE_DAYS_OF_WEEK);
    for (Xml freeDayOfWeek : freeDaysOfWeek) {
      convertFreeDayOfWeek(freeDayOfWeek, configNames);
    }
  }

  private void convertFreeDayOfWeek(Xml freeDayOfWeek, ConfigNames configNames) throws TransformerException {
    String configName = getConfigName(freeDayOfWeek, configNames);
    Weekday weekday = getWeekday(freeDayOfWeek.getString(XmlTag.DAY_OF_WEEK));
    configWriter.writeIfNotSet(configName, weekday.name().toLowerCase(Locale.US));
  }

  private void convertFreeDaysOfYear(ConfigNames configNames) throws TransformerException {
    List<Xml> freeDaysOfYear = settings.getNodeList(XmlTag.FREE_DAYS_OF_YEAR);
    for (Xml freeDayOfYear : freeDaysOfYear) {
      convertFreeDayOfYear(freeDayOfYear, configNames);
    }
  }

  private void convertFreeDayOfYear(Xml freeDayOfYear, ConfigNames configNames) throws TransformerException {
    String configName = getConfigName(freeDayOfYear, configNames);
    int day = freeDayOfYear.getNumber(XmlTag.DAY).intValue();
    int month = freeDayOfYear.getNumber(XmlTag.MONTH).intValue();
    // Written with the month before the day, both padded to two digits: day 6 of month 1 becomes
    // "01-06".
    configWriter.writeIfNotSet(configName, String.format("%02d-%02d", month, day));
  }

  private void convertFreeDates(ConfigNames configNames) throws TransformerException {
    List<Xml> freeDates = settings.getNodeList(XmlTag.FREE_DATES);
    for (Xml freeDate : freeDates) {
      convertFreeDate(freeDate, configNames);
    }
  }

  private void convertFreeDate(Xml freeDate, ConfigNames configNames) throws TransformerException {
    String configName = getConfigName(freeDate, configNames);
    Date date = toDate(freeDate.getNode(XmlTag.DATE));
    configWriter.writeIfNotSet(configName, date.toString());
  }

  /**
   * The description element decides the key's last segment, which configNames makes unique within
   * its group.
   */
  private static String getConfigName(Xml xml, ConfigNames configNames) throws TransformerException {
    String description = xml.getString(XmlTag.DESCRIPTION);
    return configNames.getUniqueName(description);
  }

  private static Time toTime(Xml timeNode) throws TransformerException {
    return new Time(timeNode.getNumber(XmlTag.HOURS).intValue(),
            timeNode.getNumber(XmlTag.MINUTES).intValue(),
            timeNode.getNumber(XmlTag.SECONDS).intValue());
  }

  /**
   * Date receives year, month and day in that order, read from the child elements of the date
   * node.
   */
  private static Date toDate(Xml dateNode) throws TransformerException {
    return new Date(dateNode.getNumber(XmlTag.YEAR).intValue(),
            dateNode.getNumber(XmlTag.MONTH).intValue(),
            dateNode.getNumber(XmlTag.DAY).intValue());
  }

  /**
   * Element names read from the stored XML configuration.
   */
  private interface XmlTag {
    String FIRST_DAY_OF_WEEK = "firstDayOfWeek";
    String WORKING_TIMES = "workingTimes";
    String END = "end";
    String START = "start";
    String HOURS = "hours";
    String MINUTES = "minutes";
    String SECONDS = "seconds";
    String FREE_EASTER_RELATIVE_DAYS = "freeEasterRelativeDays";
    String DAYS_SINCE_EASTER = "daysSinceEaster";
    String FREE_DAYS_OF_WEEK = "freeDaysOfWeek";
    String DAY_OF_WEEK = "dayOfWeek";
    String FREE_DAYS_OF_YEAR = "freeDaysOfYear";
    String MONTH = "month";
    String DAY = "day";
    String FREE_DATES = "freeDates";
    String DATE = "date";
    String YEAR = "year";
    String DESCRIPTION = "description";
  }

  /**
   * Key segments, and the literal Easter value, written to the config.
   */
  private interface Config {
    String DELIM = ".";
    String WORKING_TIMES = "WorkingTimes";
    String WORKING_TIME = "WorkingTime";
    String FIRST_DAY_OF_WEEK = "FirstDayOfWeek";
    String FREE_DAYS = "FreeDays";
    String FREE_DAY = "FreeDay";
    String EASTER = "easter";
  }

  /**
   * Builds key names below "prefix.category." and remembers every name it hands out, so a later
   * entry with the same description gets a numeric suffix.
   */
  private static final class ConfigNames {
    private final String path;
    private final Set<String> names = new HashSet<>();
    private final String defaultNamePrefix;

    private ConfigNames(String prefix, String category, String defaultNamePrefix) {
      this.defaultNamePrefix = defaultNamePrefix;
      // For example, prefix "Applications.HR.BusinessCalendars.Swiss" with category "FreeDays"
      // gives "Applications.HR.BusinessCalendars.Swiss.FreeDays.".
      this.path = new StringBuilder(prefix).append(Config.DELIM).append(category).append(Config.DELIM).toString();
    }

    private String getUniqueName(String description) {
      // A blank description falls back to the default name, such as FreeDay or WorkingTime.
      if (StringUtils.isBlank(description)) {
        description = defaultNamePrefix;
      }
      String name = description;
      int nr = 1;
      // Set.add returns false for a name already used, so the suffixes 1, 2 and onward are tried
      // in turn. After "A" and an explicit "A1", another "A" skips "A1" and becomes "A2".
      while (!names.add(name)) {
        name = description + nr;
        nr++;
      }
      return path + name;
    }
  }
}
