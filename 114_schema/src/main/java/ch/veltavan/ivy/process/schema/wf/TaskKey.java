/*
 * Key names for task settings, with nested groups for notification and expiry.
 */
package ch.veltavan.ivy.process.schema.wf;

public interface TaskKey
{
  String NAME = "name";
  String DESCRIPTION = "description";
  String CATEGORY = "category";
  String RESPONSIBLE = "responsible";
  String PRIORITY = "priority";
  String DELAY = "delay";

  /**
   * Keys for the notification group and its template.
   */
  public interface Notification
  {
    String NOTIFICATION = "notification";
    String TEMPLATE = "template";
  }

  /**
   * Keys for the expiry group: its timeout and the error raised on expiry.
   */
  public interface Expiry
  {
    String EXPIRY = "expiry";
    String TIMEOUT = "timeout";
    String ERROR = "error";
  }

}
