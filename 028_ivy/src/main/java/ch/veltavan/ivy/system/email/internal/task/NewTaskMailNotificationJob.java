/*
 * Sends a "new task" notification mail to each user candidate of a task's activator who has a
 * non-empty e-mail address, sharing one mail client across all of them. For each user, the
 * notification settings are checked first. A content URI is then built, either from a configured
 * mail notification process start or from a default path, and an HTML page sender mails it in the
 * user's locale. A delivery problem with a single recipient is logged and the loop moves on to the
 * next user. Any other runtime failure stops the remaining users and is logged once for the task.
 */
package ch.veltavan.ivy.system.email.internal.task;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.system.email.internal.MailSettingsContext;
import ch.veltavan.ivy.system.email.internal.convert.HtmlPageSender;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.standard.MailProcessConfigurator;
import ch.veltavan.log.Logger;
import ch.veltavan.util.net.UriBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Optional;

import javax.mail.SendFailedException;
import javax.mail.internet.AddressException;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public class NewTaskMailNotificationJob implements IJob
{
  private static final Logger LOGGER = Logger.getPackageLogger(NewTaskMailNotificationJob.class);

  private final ITask newTask;

  public NewTaskMailNotificationJob(ITask newTask)
  {
    this.newTask = newTask;
  }

  @Override
  public String getName()
  {
    return NewTaskMailNotificationJob.class.getSimpleName();
  }

  @Override
  public String getDescription()
  {
    return "Sends new task notification mails";
  }

  @Override
  @SneakyThrows
  public void execute()
  {
    try
    {
      // The try-with-resources closes the client once after all users, including when the loop
      // aborts.
      try (MailClient mailClient = MailClient.create())
      {
        newTask.activator().userCandidatesPaged().stream()
                .filter(user -> StringUtils.isNotEmpty(user.getEMailAddress()))
                .forEach(user -> send(user, mailClient, newTask));
      }
    }
    catch (RuntimeException ex)
    {
      // Reached when send rethrows a non-recipient failure, so candidates after the failing user
      // get no mail.
      LOGGER.error("Could not send new task notification mail of task "+newTask.getId(), ex);
    }
  }

  private void send(IUser user, MailClient mailClient, ITask task)
  {
    try
    {
      sendMail(user, mailClient);
    }
    catch (RuntimeException ex)
    {
      // Only address, encoding and send-failed problems are tolerated; anything else is rethrown
      // to abort the whole job.
      if (isSingleDeliveryProblem(ex))
      {
        LOGGER.error("Could not send new task notification mail of task "+task.getId()+""
                     + " to user "+user.getName()+" with address "+user.getEMailAddress(), ex);
      }
      else
      {
        throw ex;
      }
    }
  }

  private void sendMail(IUser user, MailClient mailClient)
  {
    var settings = new MailSettingsContext(user);
    // Users who opted out are skipped silently, without an error or a log entry.
    if (!hasSendOnNewWorkTaskSetting(settings.getSettings()))
    {
      return;
    }
    var contentUri = new ContentUriCreator(user, newTask).get();
    sendMail(mailClient, user.getEMailAddress(), settings, contentUri);
  }

  protected void sendMail(MailClient mailClient, String mail, MailSettingsContext settings, URI contentUri)
  {
    var sender = HtmlPageSender.create()
            .mailClient(mailClient)
            .mail(mail)
            .contentUri(contentUri)
            .locale(settings.getLocale())
            .defaultSubject("New Task assigned")
            .toSender();

    sender.send();
  }

  private static boolean hasSendOnNewWorkTaskSetting(IEMailNotificationSettings settings)
  {
    // The disabled flag overrides the send-on-new-tasks flag: disabled plus send-on-new gives
    // false.
    return !settings.isNotificationDisabled() && settings.isSendOnNewWorkTasks();
  }

  private boolean isSingleDeliveryProblem(Exception ex)
  {
    // Only a fixed wrapping depth is matched. For example, RuntimeException wrapping
    // IllegalArgumentException wrapping AddressException returns true. A RuntimeException whose
    // direct cause is AddressException returns false.
    Throwable cause = ex.getCause();
    if (cause instanceof IllegalArgumentException)
    {
      cause = cause.getCause();
      return cause instanceof AddressException || cause instanceof UnsupportedEncodingException;
    }
    if (cause instanceof IllegalStateException)
    {
      return cause.getCause() instanceof SendFailedException;
    }
    return false;
  }

  private static final class ContentUriCreator
  {
    private final IUser user;
    private final ITask task;

    private ContentUriCreator(IUser user, ITask task)
    {
      this.user = user;
      this.task = task;
    }

    private URI get()
    {
      ISecurityContext securityContext = user.getSecurityContext();
      // The process start is looked up in the recipient's own security context, so users in
      // different contexts can get different links.
      Optional<IProcessStart> processStart = MailProcessConfigurator.of(securityContext).findProcessStart(StandardProcessType.MailNotificationNewTask);
      return processStart
          .map(this::createNotificationMailProcessUri)
          .orElseGet(() -> createNotificationMailDefaultUri(securityContext.contextPath()));
    }

    private URI createNotificationMailProcessUri(IProcessStart start)
    {
      return start.getLink().
                  queryParam("notificationUserId", String.valueOf(user.getId())).
                  queryParam("notificationSecurityMemberId", user.getSecurityMemberId()).
                  queryParam("notificationTaskId", String.valueOf(task.getId())).
                  toUri();
    }

    /**
     * Builds contextPath/mail/newtaskmail. Unlike the process link, this URI carries no
     * notificationUserId parameter.
     */
    private URI createNotificationMailDefaultUri(String securityContext)
    {
      return UriBuilder.create().
              path(securityContext).
              path("mail").
              path("newtaskmail").
              queryParam("notificationSecurityMemberId", user.getSecurityMemberId()).
              queryParam("notificationTaskId", task.getId()).
              toUri();
    }

  }
}
