/*
 * Runs as a periodic job that repairs business cases left RUNNING. Only the master cluster node
 * does the work. It pages through the running business cases, checks each case in its own
 * transaction, and marks the case done through BusinessCaseDoneOperation when no child is active.
 * After each full page it pauses, and it stops early when the thread is interrupted.
 */
package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.restricted.businesscase.BusinessCaseDoneOperation;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Periodically checks all running business cases and sets those
 * without active children to DONE.
 */
public class WrongBusinessCaseStateJob implements IJob
{

  /**
   * Prefix of the configuration keys for the schedule and the paging.
   */
  private static final String JOB = "job.wrongBusinessCaseState";

  @Inject private IJobManager jobManager;
  @Inject private IWorkflowManager workflowManager;
  @Inject private IConfiguration config;

  public WrongBusinessCaseStateJob()
  {
  }

  public WrongBusinessCaseStateJob(IWorkflowManager workflowManager, IJobManager jobManager, IConfiguration config)
  {
    this.workflowManager = workflowManager;
    this.jobManager = jobManager;
    this.config = config;
  }

  @Override
  public String getName()
  {
    return WrongBusinessCaseStateJob.class.getSimpleName();
  }

  @Override
  public String getDescription()
  {
    return "Check and update case state of business case.";
  }

  @Override
  public void start()
  {
    // The schedule is read in minutes; the default of 60 becomes 3,600,000 ms between runs.
    int schedule = config.get(JOB+".schedule.periodical", Integer.class).orElse(60);
    jobManager.executePeriodicallyAtFixedRate(this, TimeUnit.MINUTES.toMillis(schedule));
  }

  @Override
  public void stop()
  {
    jobManager.cancelJob(this);
  }

  @Override
  public synchronized void execute()
  {
    // Other cluster nodes skip the run, so each case is checked by one node only.
    if (!shouldExecute())
    {
      return;
    }
    
    // page.size sets the paging of the query. page.delay is waited after every full page of
    // cases, not after every case.
    int pageSize = config.get(JOB+".page.size", Integer.class).orElse(10000);
    int pageDelay = config.get(JOB+".page.delay", Integer.class).orElse(5);
    int casesInPage = 0;
    
    for (ICase runningBusinessCase : createRunningBusinessCaseQuery().executor().resultsPaged(pageSize))
    {
      // An interrupt, including one restored by waitSeconds, ends the run before the next case.
      if (Thread.currentThread().isInterrupted())
        return;
      
      checkState((Case) runningBusinessCase);
      // With the defaults, the job pauses 5 seconds after every 10,000th case and then resets the
      // counter.
      if (++casesInPage == pageSize)
      {
        casesInPage = 0;
        waitSeconds(pageDelay);
      }
    }
  }

  private static void waitSeconds(int seconds)
  {
    try
    {
      TimeUnit.SECONDS.sleep(seconds);
    }
    catch (InterruptedException ex)
    {
      // The interrupt flag is set again so that the loop in execute sees it and returns.
      Thread.currentThread().interrupt();
    }
  }

  private boolean shouldExecute()
  {
    // The cast requires the injected manager to be the internal WorkflowManager implementation.
    return ((WorkflowManager)workflowManager).isMasterClusterNode();
  }
  
  private CaseQuery createRunningBusinessCaseQuery()
  {
    return CaseQuery.create()
      .where().state().isEqual(CaseState.RUNNING).and()
      .isBusinessCase();
  }

  private void checkState(Case runningBusinessCase)
  {
    // Each case gets its own transaction, not one transaction for the whole run.
    runningBusinessCase.transaction().execute(transaction -> {
      checkState(transaction, runningBusinessCase);
    });
  }

  private void checkState(IPersistentTransaction transaction, Case runningBusinessCase)
  {
    if (!BusinessCaseDoneOperation.hasActiveChildren(runningBusinessCase))
    {
      new BusinessCaseDoneOperation(runningBusinessCase, transaction).done();
    }
  }
}
