/*
 * Compares the system licence's expiry against today and against the same day one month ahead. If
 * the licence has already expired, it reports a FATAL licence event; if it expires within that
 * month, it reports a WARN event. Both events use the key "licence.valid.until", and the expiry
 * date is inserted as a long localized date.
 */
package ch.veltavan.ivy.system.email.internal.licence;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.SystemLicence;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;

public class LicenceExpiryCheckJob implements IJob
{
  /**
   * ofLocalizedDate formats with the JVM's default formatting locale, so the date text in the
   * event depends on the server locale.
   */
  private static final DateTimeFormatter LOCALIZED_DATE_FORMATTER =
          DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);

  public String getName()
  {
    return "Licence Expiry Check";
  }

  public String getDescription()
  {
    return "Checks if the licence expires in less than a month or already has expired. If so creates a licence event";
  }

  @Override
  public void execute()
  {
    LocalDate now = LocalDate.now();
    if (SystemLicence.isExpiredAt(now))
    {
      LicenceEventManager.getInstance().reportLicenceEvent(LicenceEvent.Level.FATAL, "licence.valid.until",
              "Your licence has expired at the {0}. You will not be able to restart your server! Please request a new licence now.", getValidUntil());
      // Returning here keeps an expired licence from also producing the WARN event below.
      return;
    }

    // plus clamps to the end of the month when needed. For example, January 31 becomes February
    // 28, or February 29 in a leap year.
    LocalDate inAMonth = now.plus(1, ChronoUnit.MONTHS);
    if (SystemLicence.isExpiredAt(inAMonth))
    {
      LicenceEventManager.getInstance().reportLicenceEvent(LicenceEvent.Level.WARN, "licence.valid.until",
              "Your licence will expire at the {0}. If the licence is expired the server will no longer start! Please request a new licence now.", getValidUntil());
    }
  }

  private static String getValidUntil()
  {
    return SystemLicence.getValidUntil()
            .format(LOCALIZED_DATE_FORMATTER);
  }

}
