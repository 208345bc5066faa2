/*
 * A scheduled job repeated at a fixed rate or with a fixed delay. It keeps the mode and period it
 * was scheduled with, so both can be read as management attributes and added as trace attributes.
 * The period is written out in readable time units.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.trace.Attribute;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.time.Duration;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

@MBean(value = "ivy Engine:type=Periodical Job,name=#{name}", description = "Provides information about a job that is executed periodically", makeNameUnique = true)
public class PeriodicalJob extends ScheduledJob
{
  private final boolean atFixedRate;
  private final Duration period;

  PeriodicalJob(JobManager jobManager, IJob job, boolean atFixedRate, Duration period)
  {
    super(jobManager, job);
    this.atFixedRate = atFixedRate;
    this.period = period;
  }
  
  @MAttribute(description = "If true job is executed at a fixed rate, otherwise at a fixed delay.")
  boolean isAtFixedRate()
  {
    return atFixedRate;
  }
  
  @MAttribute(description = "Period in milliseconds")
  long getPeriod()
  {
    return period.toMillis(); 
  }

  @Override
  void attrs(List<Attribute> attrs)
  {
    // Its own attributes come first, followed by those added by ScheduledJob.
    attrs.add(Attribute.attribute("ivy.job.fixedRate", BooleanUtils.toStringYesNo(isAtFixedRate())));
    attrs.add(Attribute.attribute("ivy.job.period", formatPeriod(getPeriod())));
    super.attrs(attrs);
  }

  private static String formatPeriod(long period)
  {
    // Splits milliseconds into days, hours, minutes, seconds and milliseconds and skips zero
    // parts. For example, 90061001 gives "1 Day 1 Hour 1 Minute 1 Second 1 Millisecond", 300000
    // gives "5 Minutes", and 0 gives an empty string.
    var builder = new StringBuilder();
    long ms = period % 1000;
    period /= 1000;
    long s = period % 60;
    period /= 60;
    long m = period % 60;
    period /= 60;
    long h = period % 24;
    period /= 24;
    long d = period;
    format(builder, d, "Day");
    format(builder, h, "Hour");
    format(builder, m, "Minute");
    format(builder, s, "Second");
    format(builder, ms, "Millisecond");
    return builder.toString();
  }
  
  private static void format(StringBuilder builder, long number, String unit)
  {
    if (number != 0)
    {
      if (builder.length() > 0)
      {
        builder.append(" ");
      }
      builder.append(number);
      builder.append(" ");
      builder.append(unit);
      // Only counts above one get a plural s, so a count of 1 stays singular.
      if (number > 1)
      {
        builder.append("s");
      }
    }
  }

}
