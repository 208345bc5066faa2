/*
 * Names the servlet context, path segments and query parameters used for the daily summary and new
 * task mails.
 */
package ch.veltavan.ivy.system.email.internal;

public interface NotificationConstants
{
  String CONTEXT = "system";
  String SERVLET_PATH = "mail";
  
  interface Path
  {
    String DAILY_MAIL = "dailymail";
    String NEW_TASK_MAIL = "newtaskmail";
  }
  
  /**
   * Query parameter names that identify the recipient and the task.
   */
  interface QueryParam
  {
    @Deprecated(since = "9.4", forRemoval = true)
    String NOTIFICATION_USER_ID = "notificationUserId";
    String NOTIFICATION_SECURITY_MEMBER_ID = "notificationSecurityMemberId";
    String NOTIFICATION_TASK_ID = "notificationTaskId";
  }  
}
