/*
 * Builds e-mail notification settings for users and for the application, and converts settings to
 * and from an Integer memento. Application settings come from a new-task flag and a weekday string
 * that is parsed into a weekday set. The deprecated overloads translate a set of notification
 * kinds into the same settings object before a memento is taken.
 */
package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.EMailNotificationKind;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.ivy.security.internal.EMailNotificationSettings;
import ch.veltavan.util.date.Weekday;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

public class EMailNotificationSettingsFactory
{
  /**
   * User defaults only mark the settings as deferring to the application default.
   */
  public static IUserEMailNotificationSettings createUserDefaultSettings()
  {
    IUserEMailNotificationSettings settings = new EMailNotificationSettings();
    settings.setUseApplicationDefault(true);
    return settings;
  }

  public static IUserEMailNotificationSettings createUserSettings(Integer memento)
  {
    // A null or negative memento, for example -1, is not decoded, and the user gets the defaults
    // instead.
    if (memento == null || memento.intValue() < 0)
    {
      return createUserDefaultSettings();
    }
    return new EMailNotificationSettings(memento);
  }

  public static IEMailNotificationSettings createApplicationSettingsFromConfig(boolean sendOnNewTasks, String daysFromConfig)
  {
    EnumSet<Weekday> weekdays = EMailNotificationSettingsFactory.getWeekDaysFromString(daysFromConfig);

    EMailNotificationSettings eMailNotificationSettings = new EMailNotificationSettings();
    eMailNotificationSettings.setSendOnNewWorkTasks(sendOnNewTasks);
    eMailNotificationSettings.setSendDailyTaskSummary(weekdays);
    // Notifications are always enabled here, so sending depends only on the new-task flag and the
    // weekday set.
    eMailNotificationSettings.setNotificationDisabled(false);
    return eMailNotificationSettings;
  }

  private static EnumSet<Weekday> getWeekDaysFromString(String days)
  {
    // Null becomes an empty string, which contains no weekday name and so yields an empty set. The
    // keywords are compared case-sensitively, so only the exact strings always and never take the
    // shortcuts.
    days = StringUtils.defaultString(days);
    if ("always".equals(days))
    {
      return EnumSet.allOf(Weekday.class);
    }

    if ("never".equals(days))
    {
      return EnumSet.noneOf(Weekday.class);
    }

    return deserializeWeekdayStringToEnumSet(days);
  }

  private static EnumSet<Weekday> deserializeWeekdayStringToEnumSet(String days)
  {
    // Matching is by substring on the uppercased text, so letter case, separators and order don't
    // matter, and words that are not weekday names are ignored.
    days = days.toUpperCase();
    EnumSet<Weekday> weekdays = EnumSet.noneOf(Weekday.class);

    for (Weekday day : Weekday.values())
    {
      if (days.contains(day.name()))
      {
        weekdays.add(day);
      }
    }
    return weekdays;
  }

  public static Integer createMemento(IEMailNotificationSettings settings)
  {
    // Any other implementation, or null, yields a null memento.
    if (settings instanceof EMailNotificationSettings)
    {
      return ((EMailNotificationSettings)settings).createMemento();
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  @Deprecated(since="4.2", forRemoval=true)
  public static IUserEMailNotificationSettings createUserSettings(EnumSet<EMailNotificationKind> kinds)
  {
    // Only null gives the defaults; an empty set is passed on and switches notifications off.
    if (kinds == null)
    {
      return createUserDefaultSettings();
    }
    EMailNotificationSettings settings = new EMailNotificationSettings();
    updateNotificationSettings(settings, kinds);
    return settings;
  }

  @SuppressWarnings("deprecation")
  @Deprecated(since="4.2", forRemoval=true)
  public static Integer createMemento(IEMailNotificationSettings settings, EnumSet<EMailNotificationKind> kinds)
  {
    if (settings instanceof EMailNotificationSettings)
    {
      // The given settings object is changed in place before its memento is taken.
      updateNotificationSettings((EMailNotificationSettings)settings, kinds);
      return ((EMailNotificationSettings)settings).createMemento();
    }
    return null;
  }

  @Deprecated(since="4.2", forRemoval=true)
  private static void updateNotificationSettings(EMailNotificationSettings settings, EnumSet<EMailNotificationKind> kinds)
  {
    // Null or empty disables notifications and leaves every other field as it was.
    if (kinds == null || kinds.size() == 0)
    {
      settings.setNotificationDisabled(true);
    }
    else
    {
      // The daily summary flag and its weekday set are kept in step: all weekdays when the summary
      // is requested, none otherwise.
      if (kinds.contains(EMailNotificationKind.DAILY_WORKFLOW_TASKS_SUMMARY))
      {
        settings.setSendDailyTaskSummary(true);
        settings.setSendDailyTaskSummary(EnumSet.allOf(Weekday.class));
      }
      else
      {
        settings.setSendDailyTaskSummary(false);
        settings.setSendDailyTaskSummary(EnumSet.noneOf(Weekday.class));
      }
      settings.setSendOnNewWorkTasks(kinds.contains(EMailNotificationKind.ON_NEW_WORKFLOW_WORK_TASKS));
    }
  }
}
