/*
 * Keeps a user's e-mail notification choices as flags in one BitSet that converts to and from an
 * Integer memento. Bits 0 to 3 are plain flags. Each weekday flag sits at bit 15 plus
 * weekday.getCalendarValue() and is inverted, so a set bit means no summary that day. setMemento
 * rebuilds the bits from a stored integer and createMemento folds them back. Equality and hash
 * come from the bits alone.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.util.date.Weekday;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.Objects;

public class EMailNotificationSettings implements IUserEMailNotificationSettings
{
  /**
   * the bits that are defined here are stored as memento value!
   */
  private BitSet bitSetValue = new BitSet();
  private static final int DAILY_TASK_SUMMARY_BIT = 0;
  private static final int ON_NEW_WORK_TASKS_BIT = 1;
  private static final int NOTIFICATION_DISABLED = 2;
  private static final int USE_APPLICATION_DEFAULT_BIT = 3;
  /**
   * Weekday bits are placed above this offset, so it must stay above every plain flag bit to keep
   * the two ranges from overlapping.
   */
  private static final int DAILY_TASK_SUMMARY_WEEKDAY_START_BIT = 15; //!!! MUST be the highest value!!!

  public EMailNotificationSettings()
  {
    this(null);
  }

  public EMailNotificationSettings(Integer memento)
  {
    setMemento(memento);
  }

  @Override
  public boolean isUseApplicationDefault()
  {
    return bitSetValue.get(USE_APPLICATION_DEFAULT_BIT);
  }

  @Override
  public void setUseApplicationDefault(boolean useApplicationDefault)
  {
    bitSetValue.set(USE_APPLICATION_DEFAULT_BIT, useApplicationDefault);
  }

  @Override
  public boolean isNotificationDisabled()
  {
    return bitSetValue.get(NOTIFICATION_DISABLED);
  }

  @Override
  public void setNotificationDisabled(boolean notificationDisabled)
  {
    bitSetValue.set(NOTIFICATION_DISABLED, notificationDisabled);
  }

  @Override
  public boolean isSendOnNewWorkTasks()
  {
    return bitSetValue.get(ON_NEW_WORK_TASKS_BIT);
  }

  @Override
  public void setSendOnNewWorkTasks(boolean sendOnNewTasks)
  {
    bitSetValue.set(ON_NEW_WORK_TASKS_BIT, sendOnNewTasks);
  }

  @Override
  public boolean isSendDailyTaskSummaryOnDay(Weekday weekday)
  {
    // Inverted read: a cleared bit means send, so an empty BitSet reports every day as sent.
    return !bitSetValue.get(DAILY_TASK_SUMMARY_WEEKDAY_START_BIT + weekday.getCalendarValue());
  }

  @Override
  public void setSendDailyTaskSummaryOnDay(Weekday weekday, boolean sendTaskSummary)
  {
    bitSetValue.set(DAILY_TASK_SUMMARY_WEEKDAY_START_BIT + weekday.getCalendarValue(), !sendTaskSummary);
    // Choosing a day also turns on the overall daily summary bit; unchoosing a day leaves that bit
    // as it is.
    if (sendTaskSummary)
    {
      setSendDailyTaskSummary(true);
    }
  }
  
  @Override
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
  
  @Override
  public void setSendDailyTaskSummary(EnumSet<Weekday> weekdays)
  {
    if (weekdays == null)
    {
      weekdays = EnumSet.noneOf(Weekday.class);
    }
    for (Weekday weekday : Weekday.values())
    {
      // Every weekday is written, so days missing from the set are switched off; bit 0 is switched
      // on if any day is present and is never switched off here.
      setSendDailyTaskSummaryOnDay(weekday, weekdays.contains(weekday));
    }
  }

  public Integer createMemento()
  {
    int bitSetIntegerValue = 0;
    int bitValue = 1;
    // length() is one past the highest set bit; for example, bits 0 and 1 set give 1 + 2 = 3.
    for (int i = 0; i < bitSetValue.length(); i++)
    {
      if (bitSetValue.get(i))
      {
        bitSetIntegerValue += bitValue;
      }
      bitValue = bitValue << 1;
    }
    return bitSetIntegerValue;
  }

  public void setMemento(Integer value)
  {
    this.bitSetValue.clear();
    if (value != null)
    {
      int intValue = value;
      int bitValue = 1;
      int i = 0;
      // Walks powers of two up to the value, so null, zero or a negative value sets no bit; for
      // example, 3 sets bits 0 and 1.
      while (bitValue <= intValue)
      {
        if ((bitValue & intValue) != 0)
        {
          this.bitSetValue.set(i);
        }
        bitValue = bitValue << 1;
        i++;
      }
    }

    //ensure default value for daily task summary "send on days" is set
    if (!isSendDailyTaskSummary())
    {
      // With the summary bit off, every weekday bit is set so no day reads as sent, replacing
      // whatever day bits the memento held.
      this.setSendDailyTaskSummary(EnumSet.noneOf(Weekday.class)); 
    }
  }

  public void clear()
  {
    // Unlike setMemento(null), this skips the weekday default, so afterwards every day reads as
    // sent.
    bitSetValue.clear();
  }

  private boolean isSendDailyTaskSummary()
  {
    return bitSetValue.get(DAILY_TASK_SUMMARY_BIT);
  }

  public void setSendDailyTaskSummary(boolean sendTaskSummary)
  {
    bitSetValue.set(DAILY_TASK_SUMMARY_BIT, sendTaskSummary);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    
    EMailNotificationSettings other = (EMailNotificationSettings)obj;
    return Objects.equals(bitSetValue, other.bitSetValue);
  }

  @Override
  public int hashCode()
  {
    return bitSetValue.hashCode();
  }
}
