/*
 * Holds the rate mode and period of a job that runs repeatedly and exposes both as MBean
 * attributes. Both values are added to the tracing attributes ahead of those from the parent
 * classes. The period is shown as readable text by splitting milliseconds into days, hours,
 * minutes, seconds and milliseconds.
 */
package ch.veltavan.ivy.job.internal;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.trace.Attribute;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Container for a scheduled job which is executed periodical
 * 
 * 
 */
@MBean(value = "ivy Engine:type=Periodical Job,name=#{name}", description = "Provides information about a job that is executed periodically", makeNameUnique = true)
public class PeriodicalJob extends ScheduledJob {

  private boolean atFixedRate;
  private long period;

  PeriodicalJob(JobManager jobManager, IJob job, boolean atFixedRate, long period) {
    super(jobManager, job);
    this.atFixedRate = atFixedRate;
    this.period = period;
  }

  /**
   * @return the atFixedRate
   */
  @MAttribute(description = "If true job is executed at a fixed rate, otherwise at a fixed delay.")
  boolean isAtFixedRate() {
    return atFixedRate;
  }

  /**
   * @return the period in milliseconds
   */
  @MAttribute(description = "Period in milliseconds")
  long getPeriod() {
    return period;
  }

  @Override
  void attrs(List<Attribute> attrs) {
    attrs.add(Attribute.attribute("ivy.job.fixedRate", BooleanUtils.toStringYesNo(isAtFixedRate())));
    attrs.add(Attribute.attribute("ivy.job.period", formatPeriod(getPeriod())));
    super.attrs(attrs);
  }

  private static String formatPeriod(long period) {
    StringBuilder builder = new StringBuilder();
    // Each step keeps the remainder and divides the rest by the unit size. For example, 3723000 ms
    // gives 0 ms, 3 s, 2 min and 1 h, which is written as "1 Hour 2 Minutes 3 Seconds". The
    // 24-hour period of DailyJob gives "1 Day".
    long ms = period % 1000;
    period = period / 1000;
    long s = period % 60;
    period = period / 60;
    long m = period % 60;
    period = period / 60;
    long h = period % 24;
    period = period / 24;
    long d = period;

    format(builder, d, "Day");
    format(builder, h, "Hour");
    format(builder, m, "Minute");
    format(builder, s, "Second");
    format(builder, ms, "Millisecond");
    return builder.toString();
  }

  private static void format(StringBuilder builder, long number, String unit) {
    // Zero units are skipped entirely, so a period of 0 yields an empty string.
    if (number != 0) {
      // A space is added only between units, never before the first one.
      if (builder.length() > 0) {
        builder.append(" ");
      }
      builder.append(number);
      builder.append(" ");
      builder.append(unit);
      // Only numbers above one get a plural "s".
      if (number > 1) {
        builder.append("s");
      }
    }
  }
}
