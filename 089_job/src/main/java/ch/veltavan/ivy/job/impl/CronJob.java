/*
 * Scheduled job bound to a cron expression and exposed as a JMX bean named after the job. After
 * each run, whether it returned normally or threw, it asks the job manager to reschedule it, so
 * every run sets up the next one. It adds the expression and its English description to the trace
 * attributes.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.ivy.trace.Attribute;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.time.Duration;
import java.util.List;

@MBean(value = "ivy Engine:type=Cron Job,name=#{name}",
        description = "Provides information about a cron job",
        makeNameUnique = true)
public class CronJob extends ScheduledJob
{
  private final CronExpression cronExpression;

  public CronJob(JobManager jobManager, IJob job, CronExpression cronExpression)
  {
    super(jobManager, job);
    this.cronExpression = cronExpression;
  }

  @Override
  public void run()
  {
    try
    {
      super.run();
    }
    finally
    {
      // Placed in finally so that a failing run still gets its next occurrence; without it the
      // cron would stop after the first exception.
      reschedule();
    }
  }

  @MAttribute(description = "Cron expression")
  String getExpression()
  {
    return this.cronExpression.toString();
  }

  @MAttribute(description = "Human readable cron expression")
  String getHumanReadableExpression()
  {
    return this.cronExpression.toHumanReadableString();
  }

  @Override
  void attrs(List<Attribute> attrs)
  {
    // The cron attributes are added ahead of those added by the superclass.
    attrs.add(Attribute.attribute("ivy.job.cron.expression", getExpression()));
    attrs.add(Attribute.attribute("ivy.job.cron.humanReadableExpression", getHumanReadableExpression()));
    super.attrs(attrs);
  }

  private void reschedule()
  {
    getJobManager().rescheduleCron(this);
  }

  public Duration timeToNextExecution()
  {
    return cronExpression.timeToNextExecution();
  }
}
