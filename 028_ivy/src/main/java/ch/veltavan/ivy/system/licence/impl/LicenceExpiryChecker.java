/*
 * Runs a daily job that checks the system licence against today and against one month ahead, and
 * reports a licence event. The event is fatal if the licence has already expired and a warning if
 * it expires within the month. start and stop schedule and cancel the job, which is built once for
 * each instance.
 */
package ch.veltavan.ivy.system.licence.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.SystemLicence;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;

public class LicenceExpiryChecker {

  private static final DateTimeFormatter LOCALIZED_DATE_FORMATTER = DateTimeFormatter
          .ofLocalizedDate(FormatStyle.LONG);

  private final IJob job =
          IJob.create("Licence Expiry Check")
                  .description("Checks if the licence expires in less than a month or"
                          + " already has expired. If so creates a licence event")
                  .run(this::execute).toJob();

  public void start() {
    // The run time is the clock time ten minutes from now, and the job repeats at that time every
    // day.
    job.schedule().daily(LocalTime.now().plusMinutes(10));
  }

  public void stop() {
    job.cancel();
  }

  void execute() {
    var now = LocalDate.now();
    if (SystemLicence.isExpiredAt(now)) {
      LicenceEventManager.getInstance().reportLicenceEvent(LicenceEvent.Level.FATAL,
              "licence.valid.until", "Your licence has expired at the "
                      + "{0}. You will not be able to restart your server! "
                      + "Please request a new licence now.",
              getValidUntil());
      // Returning here keeps an expired licence from also getting the one-month warning.
      return;
    }

    // Example: on 31 January, adding a month gives the last day of February, because plus clamps
    // to the end of the month.
    var inAMonth = now.plus(1, ChronoUnit.MONTHS);
    if (SystemLicence.isExpiredAt(inAMonth)) {
      LicenceEventManager.getInstance().reportLicenceEvent(LicenceEvent.Level.WARN,
              "licence.valid.until", "Your licence will expire at the {0}. "
                      + "If the licence is expired the server will no longer start! "
                      + "Please request a new licence now.",
              getValidUntil());
    }
  }

  /**
   * Uses the long localized date style in the default locale, which also fills the {0} placeholder
   * in both messages.
   */
  private static String getValidUntil() {
    return SystemLicence.getValidUntil().format(LOCALIZED_DATE_FORMATTER);
  }
}
