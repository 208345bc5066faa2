/*
 * Mails a licence-violation page to the administrators when unsent licence events exist.
 * Administrator addresses are read from the administrator store, and blank ones are dropped. An
 * HtmlPageSender renders the page from a fixed content URI and sends it in English. Events are
 * marked as sent only after a successful send. Any exception is logged and reported as a WARN
 * licence event under "mail.notification", which leaves the events unsent for a later run.
 */
package ch.veltavan.ivy.system.email.internal.licence;

import ch.veltavan.ivy.application.restricted.ApplicationConstants;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.security.administrator.Administrator;
import ch.veltavan.ivy.security.administrator.AdministratorService;
import ch.veltavan.ivy.system.email.internal.convert.HtmlPageSender;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.log.Logger;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import lombok.SneakyThrows;

public class LicenseViolationEmailNotificationJob implements IJob
{
  /**
   * Relative page path. It is made absolute with ApplicationConstants.baseContextPath to form the
   * content URI of the rendered mail.
   */
  public static final String LICENSEVIOLATIONMAIL_JSF = "system/faces/mail/licenseviolation.xhtml";
  private static final String PARAM_MAIL_CONFIGURATION = "mail.notification";
  private static final Logger LOGGER = Logger.getPackageLogger(LicenseViolationEmailNotificationJob.class);

  /**
   * Fetched once per job instance and shared by execute and its error handling.
   */
  private final LicenceEventManager licenceEventManager = LicenceEventManager.getInstance();

  public String getName()
  {
    return "License violation email notification job";
  }

  public String getDescription()
  {
    return "Sends a email to all administrators with a list of unconfirmed license violations";
  }

  @Override
  public void execute()
  {
    try
    {
      var unsentLicenceEvents = licenceEventManager.getUnsentLicenceEvents();
      if (unsentLicenceEvents.isEmpty())
      {
        LOGGER.debug("no licence violations found");
        return;
      }

      List<String> adminMails = adminMails();
      // With no usable address, a WARN event is reported instead, and the pending events stay
      // unsent.
      if (adminMails.isEmpty())
      {
        licenceEventManager.reportLicenceEvent(LicenceEvent.Level.WARN, PARAM_MAIL_CONFIGURATION,
                "No administrator email addresses defined. License violation notification is not sent by email.");
        return;
      }
      sendLicenseViolation(adminMails);
      // Marking happens after send, so a failed send throws past this line and nothing is marked.
      unsentLicenceEvents.forEach(LicenceEvent::markAsSent);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not send licence violaton mails", ex);
      licenceEventManager.reportLicenceEvent(LicenceEvent.Level.WARN, PARAM_MAIL_CONFIGURATION,
              "Could not send license violation mail. Is the mail server configured correctly?");
    }
  }

  /**
   * Sends a licence violation mail to all administrators
   *
   * @param adminMails all administrators emails
   */
  @SneakyThrows
  protected void sendLicenseViolation(List<String> adminMails)
  {
    try (MailClient mailClient = MailClient.create())
    {
      // The whole address list is handed to one sender, which renders the page at the content URI.
      // The locale is fixed to English, whatever the administrators' settings are.
      HtmlPageSender sender = HtmlPageSender.create()
              .mailClient(mailClient)
              .contentUri(URI.create(ApplicationConstants.baseContextPath(LICENSEVIOLATIONMAIL_JSF)))
              .defaultSubject("License Violation")
              .mail(adminMails)
              .locale(Locale.ENGLISH)
              .toSender();
      sender.send();
    }
  }

  private static List<String> adminMails()
  {
    // Duplicates are not removed, so an address shared by two administrators appears twice in the
    // list.
    return AdministratorService.instance().db().all()
            .stream()
            .map(Administrator::email)
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toList());
  }
}
