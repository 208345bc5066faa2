/*
 * Turns the stored integer of e-mail notification settings into YAML configuration properties. The
 * inner settings class unpacks the integer into a BitSet. Bit 0 enables the daily summary, bit 1
 * sends on new tasks and bit 2 disables notification. Bits from 15 upwards, offset by each
 * weekday's calendar value, mark days excluded from the summary. A numeric value yields
 * EMailNotification.OnNewTasks, plus EMailNotification.DailySummaryOn only when the day list is
 * not empty.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.convert.PropertiesConverter.ConfigProperty;
import ch.veltavan.util.date.Weekday;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EmailPropertyConverter implements IPropertyConverter
{

  @Override
  public List<ConfigProperty> convert(String value, boolean encrypt)
  {
    if (StringUtils.isEmpty(value))
    {
      return Collections.emptyList();
    }

    List<ConfigProperty> properties = new ArrayList<>();
    // A non-numeric value makes Integer.valueOf throw NumberFormatException; e.g. value 3 sets
    // bits 0 and 1, giving OnNewTasks true and, with no day bits set, every weekday as a summary
    // day.
    var settings = new EMailNotificationSettings(Integer.valueOf(value));
    properties.add(ConfigProperty.of("EMailNotification.OnNewTasks", settings.isSendOnNewWorkTasks()));
    var dailySummary = settings.getYamlDailySummary();
    if (!dailySummary.isEmpty())
    {
      properties.add(ConfigProperty.of("EMailNotification.DailySummaryOn", settings.getYamlDailySummary()));
    }
    return properties;
  }
  
  private final static class EMailNotificationSettings 
  {
    private BitSet fbitSetValue = new BitSet();
    private static final int DAILY_TASK_SUMMARY_BIT = 0;
    private static final int ON_NEW_WORK_TASKS_BIT = 1;

    private static final int NOTIFICATION_DISABLED = 2;
    
    private static final int DAILY_TASK_SUMMARY_WEEKDAY_START_BIT = 15;

    public EMailNotificationSettings(Integer memento) 
    {
      setMemento(memento);
    }

    public boolean isNotificationDisabled() 
    {
      return fbitSetValue.get(NOTIFICATION_DISABLED);
    }

    public boolean isSendOnNewWorkTasks() 
    {
      return fbitSetValue.get(ON_NEW_WORK_TASKS_BIT);
    }

    public boolean isSendDailyTaskSummaryOnDay(Weekday weekday) 
    {
      // A set day bit means the summary is not sent that day, so the result is the negated bit.
      return !fbitSetValue.get(DAILY_TASK_SUMMARY_WEEKDAY_START_BIT + weekday.getCalendarValue());
    }

    public void setSendDailyTaskSummaryOnDay(Weekday weekday, boolean sendTaskSummary) 
    {
      fbitSetValue.set(DAILY_TASK_SUMMARY_WEEKDAY_START_BIT + weekday.getCalendarValue(), !sendTaskSummary);
      if (sendTaskSummary) 
      {
        // Enabling any single day also switches the summary flag in bit 0 on.
        setSendDailyTaskSummary(true);
      }
    }

    public EnumSet<Weekday> getSendDailyTaskSummary() 
    {
      EnumSet<Weekday> weekdays = EnumSet.noneOf(Weekday.class);
      for (Weekday weekday : Weekday.values()) 
      {
        if (isSendDailyTaskSummaryOnDay(weekday)) 
        {
          weekdays.add(weekday);
        }
      }
      return weekdays;
    }

    public void setSendDailyTaskSummary(EnumSet<Weekday> weekdays) 
    {
      if (weekdays == null) 
      {
        weekdays = EnumSet.noneOf(Weekday.class);
      }
      for (Weekday weekday : Weekday.values()) 
      {
        setSendDailyTaskSummaryOnDay(weekday, weekdays.contains(weekday));
      }
    }

    public void setMemento(Integer value) 
    {
      fbitSetValue.clear();
      if (value != null) 
      {
        int intValue = value;
        int bitValue = 1;
        int i = 0;
        // Copies each set bit of the integer to the same BitSet index; zero or negative input
        // leaves the set empty.
        while (bitValue <= intValue) 
        {
          if ((bitValue & intValue) != 0) 
          {
            fbitSetValue.set(i);
          }
          bitValue = bitValue << 1;
          i++;
        }
      }
      // With bit 0 clear every weekday is marked excluded, so e.g. value 2 yields an empty day
      // list and only OnNewTasks true is emitted.
      if (!isSendDailyTaskSummary()) 
      {
        setSendDailyTaskSummary(EnumSet.noneOf(Weekday.class));
      }
    }

    private boolean isSendDailyTaskSummary() 
    {
      return fbitSetValue.get(DAILY_TASK_SUMMARY_BIT);
    }

    public void setSendDailyTaskSummary(boolean sendTaskSummary) 
    {
      fbitSetValue.set(DAILY_TASK_SUMMARY_BIT, sendTaskSummary);
    }

    public String getYamlDailySummary() 
    {
      if (isNotificationDisabled()) 
      {
        // Disabled notification suppresses the summary even when bit 0 is set; e.g. value 7 still
        // emits OnNewTasks true but no DailySummaryOn.
        return "";
      }
      // Days come in Weekday declaration order, lower-cased and joined by comma and space.
      return getSendDailyTaskSummary().stream()
          .map(weekday -> weekday.toString().toLowerCase())
          .collect(Collectors.joining(", "));
    }
  }
  
}
