package ch.veltavan.ivy.security;

import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;

import java.util.EnumSet;

/**
 * The kinds of e-mail notifications a user can receive.
 * @deprecated use {@link IUserEMailNotificationSettings}
 */
@Deprecated(since="4.2", forRemoval=true)
public enum EMailNotificationKind
{
  /** A summary of the user's workflow tasks, sent daily. */
  DAILY_WORKFLOW_TASKS_SUMMARY,
  /** A notification for each new workflow task the user can work on. */
  ON_NEW_WORKFLOW_WORK_TASKS;

  /**
   * @param memento the stored e-mail notification settings of a user; null or negative for the
   *        application defaults
   * @return the kinds of notifications the settings send
   */
  public static EnumSet<EMailNotificationKind> toSet(Integer memento)
  {
    IUserEMailNotificationSettings settings = EMailNotificationSettingsFactory.createUserSettings(memento);
    EnumSet<EMailNotificationKind> kinds = EnumSet.noneOf(EMailNotificationKind.class);
    if (settings.isNotificationDisabled())
    {
      return kinds;
    }
    if (settings.getSendDailyTaskSummary() != null && !settings.getSendDailyTaskSummary().isEmpty())
    {
      kinds.add(DAILY_WORKFLOW_TASKS_SUMMARY);
    }
    if (settings.isSendOnNewWorkTasks())
    {
      kinds.add(ON_NEW_WORKFLOW_WORK_TASKS);
    }
    return kinds;
  }
}
