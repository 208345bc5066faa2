/*
 * Runs the licence mail jobs and the task notification mails. doStart registers a cluster master
 * listener and, in raw engine mode, schedules an hourly licence-violation job and a daily
 * licence-expiry check. It then binds the mail host and summary trigger-time keys so that each
 * change reruns startMailJobs. startMailJobs first cancels the daily task summary job and removes
 * the new-task listener, then re-adds both only on the cluster master with a configured mail host.
 * Gaining or losing master role calls the same synchronized start/stop pair.
 */
package ch.veltavan.ivy.system.email.internal;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.system.email.internal.licence.LicenceExpiryCheckJob;
import ch.veltavan.ivy.system.email.internal.licence.LicenseViolationEmailNotificationJob;
import ch.veltavan.ivy.system.email.internal.task.DailyTaskSummaryNotificationMailJob;
import ch.veltavan.ivy.system.email.internal.task.NewTaskAssignmentListener;
import ch.veltavan.ivy.system.email.restricted.IEmailNotificationManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.licence.SystemLicence;

import java.time.Duration;
import java.time.LocalTime;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class EmailNotificationManager extends AbstractManager implements IEmailNotificationManager
{
  /**
   * Holds the local time of day for the daily task summary. It is read in startMailJobs and
   * watched in doStart.
   */
  private static final String CONFIG_KEY_TRIGGER_TIME_DAILY_TASK_SUMMARY = "EMail.DailyTaskSummary.TriggerTime"; 
  
  private final IJobManager jobManager;
  private final IClusterManager clusterManager;
  private final IWorkflowManager workflowManager;
  private final ILocalClusterNodeMasterChangeListener clusterNodeListener;
  /**
   * Created once in the constructor, so cancelJob and removeWorkflowListener receive the same
   * instances that were registered earlier.
   */
  private final DailyTaskSummaryNotificationMailJob dailyTaskSummaryEmailNotificationJob;
  private final NewTaskAssignmentListener workflowListener;

  @Inject
  public EmailNotificationManager(IJobManager jobManager, IClusterManager clusterManager, IWorkflowManager wfManager)
  {
    this.jobManager = jobManager;
    this.clusterManager = clusterManager;
    this.workflowManager = wfManager;
    this.clusterNodeListener = new ClusterNodeListener();
    this.workflowListener = new NewTaskAssignmentListener(jobManager, workflowManager);
    this.dailyTaskSummaryEmailNotificationJob = new DailyTaskSummaryNotificationMailJob();
  }
  
  @Override
  public String getName()
  {
    return "Task Notification Email Manager";
  }
  
  @Override
  public void doStart()
  {
    clusterManager.addLocalClusterNodeMasterChangeListener(clusterNodeListener);
    if(EngineMode.isRawEngine())
    {
      startLicenseViolationEmailNotificationJob();
      startLicenceExpiryCheckJob();
    }
    // The lambdas ignore the new value; startMailJobs rereads both keys from configuration each
    // time it runs.
    IConfiguration.instance().bind("EMail.Server.Host").to(value -> startMailJobs());
    IConfiguration.instance().bind(CONFIG_KEY_TRIGGER_TIME_DAILY_TASK_SUMMARY).to(value -> startMailJobs()); 
  }

  private void startLicenceExpiryCheckJob()
  {
    String maxDate = SystemLicence.getParam("licence.valid.until");
    if (!StringUtils.isBlank(maxDate))
    {
      // Scheduled only when the licence carries a non-blank expiry parameter. The trigger time is
      // ten minutes after now, so a start at 08:55 passes 09:05.
      jobManager.executeDaily(new LicenceExpiryCheckJob(), LocalTime.now().plusMinutes(10));
    }
  }

  private void startLicenseViolationEmailNotificationJob()
  {
    LicenseViolationEmailNotificationJob job = new LicenseViolationEmailNotificationJob();
    // Runs at a fixed rate of one hour.
    jobManager.executePeriodicallyAtFixedRate(job, Duration.ofHours(1));
  }

  @Override
  public void doStop()
  {
    // Detaches the listener before stopping, so a master gain arriving during shutdown cannot
    // restart the mail jobs afterwards.
    clusterManager.removeLocalClusterNodeMasterChangeListener(clusterNodeListener);
    stopMailJobs();
  }

  private synchronized void startMailJobs()
  {
    // Stopping first means the job and listener are never registered twice, for example when both
    // configuration keys change one after the other.
    stopMailJobs();
    
    String mailServerHostName = IConfiguration.instance().getOrDefault("EMail.Server.Host");
    // Only the master node sends task mails, so a cluster produces each mail once. A blank host
    // leaves the mail jobs stopped.
    if (clusterManager.getLocalClusterNode().isMaster() && StringUtils.isNotBlank(mailServerHostName))
    {
      LocalTime triggerTime = IConfiguration.instance().getOrDefault(CONFIG_KEY_TRIGGER_TIME_DAILY_TASK_SUMMARY, LocalTime.class);
      jobManager.executeDaily(dailyTaskSummaryEmailNotificationJob, triggerTime);
      workflowManager.addWorkflowListener(workflowListener);
    }
  }

  private synchronized void stopMailJobs()
  {
    jobManager.cancelJob(dailyTaskSummaryEmailNotificationJob);
    workflowManager.removeWorkflowListener(workflowListener);
  }

  /**
   * Ties the mail jobs to master role: gaining it reruns the full start check, and losing it stops
   * the jobs.
   */
  private final class ClusterNodeListener implements ILocalClusterNodeMasterChangeListener
  {
    @Override
    public void handleMasterGain()
    {
      startMailJobs();
    }

    @Override
    public void handleMasterLost()
    {
      stopMailJobs();
    }
  }
}
