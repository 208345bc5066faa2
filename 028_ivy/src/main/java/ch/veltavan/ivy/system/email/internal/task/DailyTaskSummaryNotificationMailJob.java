/*
 * Sends each qualifying user a daily summary of open tasks as a rendered HTML page, using one
 * MailClient for the whole run. Every security context and its users are walked in order. A user
 * is skipped when the mail address is blank, when the user is absent or disabled, when mail
 * settings exclude today, or when the user has no work tasks. The page's URI comes from a
 * configured mail process start if one exists, or otherwise from a default dailymail path. The
 * mail uses the locale from the user's mail settings.
 */
package ch.veltavan.ivy.system.email.internal.task;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.system.email.internal.MailSettingsContext;
import ch.veltavan.ivy.system.email.internal.convert.HtmlPageSender;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.standard.MailProcessConfigurator;
import ch.veltavan.log.Logger;
import ch.veltavan.util.date.Weekday;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

import lombok.SneakyThrows;

public class DailyTaskSummaryNotificationMailJob implements IJob
{
  private static final Logger LOGGER = Logger.getPackageLogger(DailyTaskSummaryNotificationMailJob.class);

  public String getName()
  {
    return DailyTaskSummaryNotificationMailJob.class.getSimpleName();
  }

  public String getDescription()
  {
    return "Sends open tasks summary mails to the users";
  }

  @Override
  @SneakyThrows
  public void execute()
  {
    // The client is closed once after all users. @SneakyThrows passes on checked exceptions from
    // create and close.
    try (MailClient mailClient = MailClient.create())
    {
      // sendDailyMailToUser catches its own runtime failures. So this catch only sees errors from
      // listing contexts or users, and such an error ends the run for every remaining user.
      try
      {
        for (var sc : ISecurityContextRepository.instance().all())
        {
          for (var user : sc.users().paged())
          {
            sendDailyMailToUser(mailClient, user);
          }
        }
      }
      catch (RuntimeException ex)
      {
        LOGGER.warn("Could not send daily task summary mails", ex);
      }
    }
  }

  private void sendDailyMailToUser(MailClient mailClient, IUser user)
  {
    try
    {
      // Cheap checks on the user come first, and the task query runs last, only for users who
      // would otherwise get a mail.
      var mail = user.getEMailAddress();
      if (StringUtils.isBlank(mail))
      {
        return; // skip silently, blank
      }
      if (user.isAbsent())
      {
        return; // skip silently, absent
      }
      if (!user.isEnabled())
      {
        return; // skip silently, disabled
      }

      MailSettingsContext settings = new MailSettingsContext(user);
      if (!userWantsTaskMailToday(settings.getSettings()))
      {
        return; // skip silently, no daily mail wanted today
      }

      if (!hasUserWorkTasks(user))
      {
        return; // skip silently, no tasks
      }

      URI contentUri = new ContentUriCreator(user).get();
      sendMail(mailClient, contentUri, mail, settings);
    }
    catch (RuntimeException ex)
    {
      LOGGER.error("Could not send daily task summary mail to user "+user.getName(), ex);
    }
  }

  /**
   * Protected so the sending step can be replaced, for example to capture mails instead of sending
   * them.
   */
  protected void sendMail(MailClient mailClient, URI contentUri, String mail, MailSettingsContext settings)
  {
    HtmlPageSender sender = HtmlPageSender.create()
      .mailClient(mailClient)
      .mail(mail)
      .contentUri(contentUri)
      .locale(settings.getLocale())
      .defaultSubject("Daily task summary")
      .toSender();
    sender.send();
  }

  private static boolean userWantsTaskMailToday(IEMailNotificationSettings settings)
  {
    if (settings.isNotificationDisabled())
    {
      return false;
    }
    // The weekday is read at the time of the run, so the same settings give different answers on
    // different days.
    if (!settings.isSendDailyTaskSummaryOnDay(Weekday.getCurrentWeekday()))
    {
      return false;
    }
    return true;
  }

  private static boolean hasUserWorkTasks(IUser user)
  {
    var wfContext = IWorkflowManager.instance().getWorkflowContext(user.getSecurityContext());
    // A page of at most one task starting at offset 0 is requested. Only whether the count is
    // above zero matters.
    int taskCount = wfContext.findWorkTasks(user, 0, 1).getResultCount();
    if (taskCount > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Builds the content URI for one user. Both variants carry the user's id and security member id
   * as query parameters.
   */
  private static final class ContentUriCreator
  {
    private final IUser user;

    private ContentUriCreator(IUser user)
    {
      this.user = user;
    }

    private URI get()
    {
      var securityContext = user.getSecurityContext();
      var processStart = MailProcessConfigurator.of(securityContext)
        .findProcessStart(StandardProcessType.MailNotificationDailyTaskSummary);
      // A configured MailNotificationDailyTaskSummary process start takes precedence. Otherwise
      // the URI is built from the context path plus the segments "mail" and "dailymail".
      return processStart
        .map(this::createNotificationMailProcessUri)
        .orElseGet(() -> createNotificationMailDefaultUri(securityContext.contextPath()));
    }

    private URI createNotificationMailProcessUri(IProcessStart start)
    {
      return start.getLink()
        .queryParam("notificationUserId", String.valueOf(user.getId()))
        .queryParam("notificationSecurityMemberId", user.getSecurityMemberId())
        .toUri();
    }

    private URI createNotificationMailDefaultUri(String securityContext)
    {
      return UriBuilder.create()
        .path(securityContext)
        .path("mail")
        .path("dailymail")
        .queryParam("notificationUserId", user.getId())
        .queryParam("notificationSecurityMemberId", user.getSecurityMemberId())
        .toUri();
    }
  }

}
