package ch.veltavan.ivy.security;

import ch.veltavan.util.date.Weekday;

import java.util.EnumSet;

/**
 * <p>
 * Interface for defining email notification settings.
 * </p>
 */
@Deprecated(since="11.2", forRemoval = true)
public interface IEMailNotificationSettings {

  /**
    * <p>
    * Get the email notification disabled flag
    * </p>
   * @return true if email notification is disabled, false otherwise
   */
  default boolean isNotificationDisabled() { return false; }

  /**
    * <p>
    * Set the email notification disabled flag
    * </p>
   * @param notificationDisabled true if email notification should be disabled, false otherwise
   */
  default void setNotificationDisabled(boolean notificationDisabled) {}

  /**
   * <p>
   * Get the notification send flag for new tasks
   * </p>
   * @return true if emails should send on new tasks, false if not
   */
  default boolean isSendOnNewWorkTasks() { return false; }

  /**
   * <p>
   * Set the notification send flag for new tasks
   * </p>
   * @param sendOnNewTasks true if emails should send on new tasks, false if not
   */
  default void setSendOnNewWorkTasks(boolean sendOnNewTasks) {}

  /**
    * <p>
    * Returns whether emails containing a summary of all currently open tasks should be sent on the given weekday.
    * </p>
    *
   * @param weekday to return setting for
   * @return {@code true} if an email should be send that day, {@code false} otherwise
   */
  default boolean isSendDailyTaskSummaryOnDay(Weekday weekday) { return false; }

  /**
    * <p>
    * Set whether emails containing a summary of all currently open tasks should be sent on the given weekday.
   * </p>
    *
   * @param weekday on which the setting should be set or unset
   * @param sendTaskSummary whether a summary should be send on that day
   */
  default void setSendDailyTaskSummaryOnDay(Weekday weekday, boolean sendTaskSummary) {}

  /**
   * <p>
   * Get the set of weekdays when a task reminder e-mail should be sent.
   * </p>
   *
   * @return the weekdays when a task reminder should be send, may be null
   */
  default EnumSet<Weekday> getSendDailyTaskSummary() { return null; }

  /**
   * <p>
   * Set the set of weekdays when a task reminder e-mail should be sent.
   * </p>
   *
   * @param weekdays when a task reminder should be send
   */
  public default void setSendDailyTaskSummary(java.util.EnumSet<Weekday> weekdays) {}

}
