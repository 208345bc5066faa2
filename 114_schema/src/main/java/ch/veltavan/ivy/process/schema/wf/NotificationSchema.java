package ch.veltavan.ivy.process.schema.wf;

/**
 * Overrides the default behavior of sending task notifications.
 */
public class NotificationSchema
{
  /**
   * If checked, suppresses notifications.
   */
  public Boolean suppress;
  /**
   * The name of a custom notification template that is used instead of the default notification.
   */
  public String template;
}
