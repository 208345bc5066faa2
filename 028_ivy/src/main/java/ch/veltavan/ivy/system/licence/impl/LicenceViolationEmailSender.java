/*
 * Sends periodic HTML emails to administrators, listing the licence events that have not yet been
 * sent, and then marks those events as sent. execute is the job body. It fetches the unsent
 * events, resolves the recipient addresses, and builds and sends the mail through
 * sendLicenseViolation. generateViolations fetches the unsent events again to fill the table rows.
 * The HTML template is read from a classpath resource the first time the nested Lazy holder is
 * used.
 */
package ch.veltavan.ivy.system.licence.impl;

import ch.veltavan.ivy.io.DataStream;
import ch.veltavan.ivy.io.impl.DataStreamImpl;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.mail.MailAttachment;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.mail.MailMessage;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.administrator.Administrator;
import ch.veltavan.ivy.security.administrator.AdministratorService;
import ch.veltavan.ivy.security.context.EngineCockpitUrlPath;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LicenceViolationEmailSender {

  private static final String PARAM_MAIL_CONFIGURATION = "mail.notification";
  private static final Logger LOGGER = Logger.getPackageLogger(LicenceViolationEmailSender.class);

  private final LicenceEventManager licenceEventManager;
  private final IJob job = IJob.create("License violation email notification job")
          .description("Sends a email to all administrators with a list of unconfirmed license violations")
          .run(this::execute).toJob();

  public LicenceViolationEmailSender() {
    this.licenceEventManager = LicenceEventManager.getInstance();
  }

  public void start() {
    // The job runs with a one-hour delay between runs.
    job.schedule().withDelay(Duration.ofHours(1)).between().starts();
  }

  public void stop() {
    job.cancel();
  }

  void execute() {
    try {
      var unsentLicenceEvents = licenceEventManager.getUnsentLicenceEvents();

      // With nothing to report, nothing is sent and nothing is marked.
      if (unsentLicenceEvents.isEmpty()) {
        LOGGER.debug("no licence violations found");
        return;
      }

      var adminMails = adminMails();
      // Events stay unsent here, so a later run sends them once an administrator address exists.
      if (adminMails.isEmpty()) {
        licenceEventManager.reportLicenceEvent(LicenceEvent.Level.WARN, PARAM_MAIL_CONFIGURATION,
                "No administrator email addresses defined. "
                        + "License violation notification is not sent by email.");
        return;
      }

      sendLicenseViolation(adminMails);
      // Marking happens only after send returns. A failed send jumps to the catch block, so the
      // events stay unsent and are retried on the next run.
      unsentLicenceEvents.forEach(event -> event.markAsSent());
    } catch (Exception ex) {
      LOGGER.error("Could not send licence violaton mails", ex);
      licenceEventManager.reportLicenceEvent(LicenceEvent.Level.WARN, PARAM_MAIL_CONFIGURATION,
              "Could not send license violation mail. Is the mail server configured correctly?");
    }
  }

  private void sendLicenseViolation(List<String> adminMails) {
    // The cockpit link uses the engine's external URI, so recipients outside the server can open
    // it.
    URI cockpitUrl = EngineUriResolver.instance().external().resolve(EngineCockpitUrlPath.toPath());
    DataStream dataStream = DataStreamImpl.create()
            .name("logo_mail")
            .contentType("image/png")
            .content(() -> LicenceViolationEmailSender.class.getResourceAsStream("logo_mail.png"))
            .toDataStream();
    // Attached inline under the name logo.png so the template can show the logo in the mail body;
    // the image stream is opened lazily by its supplier.
    var attachment = MailAttachment.create()
            .inline("logo.png")
            .dataStream(() -> dataStream)
            .toMailAttachment();
    // Replaces the ${cockpit.url} and ${violations} placeholders in the template with literal
    // text.
    var htmlContent = Lazy.MAIL_TEMPLATE
            .replace("${cockpit.url}", cockpitUrl.toString())
            .replace("${violations}", generateViolations());
    // The client is closed by try-with-resources. Any failure is rethrown unchecked and is handled
    // in the catch block of execute.
    try (var mailClient = MailClient.create()) {
      var msg = MailMessage.create()
              .to(adminMails).attachments(attachment)
              .htmlContent(htmlContent)
              .subject("License Violations")
              .toMailMessage();
      mailClient.send(msg);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns one table row for each event, with its level, short date-time and message; an empty
   * list yields a single row spanning three columns.
   */
  private String generateViolations() {
    var events = LicenceEventManager.getInstance().getUnsentLicenceEvents();
    if (events.isEmpty()) {
      return " <tr>\n"
              + "   <td colspan=\"3\">No records found.</td>\n"
              + " </tr>\n";
    }
    String content = "";
    for (var event : events) {
      content += ("<tr>\n"
              + "  <th>${level}</th>\n"
              + "  <td class=\"date\">${date}</td>\n"
              + "  <td>${message}</td>\n"
              + "</tr>").replace("${level}", event.getLevel().toString())
                      .replace("${date}", formatDate(event.getTimestamp()))
                      .replace("${message}", event.getMessage());
    }
    return content;
  }

  private String formatDate(Date date) {
    // Short date and time styles in the default locale; a new formatter is made on each call,
    // since DateFormat instances are not thread-safe.
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    return format.format(date);
  }

  /**
   * Keeps only enabled administrators whose email is not blank, so disabled accounts and accounts
   * without an address get no mail.
   */
  private static List<String> adminMails() {
    return AdministratorService.instance().db().all().stream()
            .filter(Administrator::enabled)
            .map(Administrator::email)
            .filter(StringUtils::isNotBlank)
            .toList();
  }

  /**
   * Holds the template in a nested class, so the resource is read only when the first mail is
   * built. A read failure at that point surfaces as an initialization error of this class.
   */
  private static final class Lazy {
    private static String MAIL_TEMPLATE = mailTempalte();

    private static String mailTempalte() {
      try (var in = LicenceViolationEmailSender.class.getResourceAsStream("license-violation-mail.html")) {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }

  }
}
