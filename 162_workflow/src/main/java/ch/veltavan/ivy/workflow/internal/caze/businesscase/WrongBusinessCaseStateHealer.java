/*
 * A scheduled job that looks for running business cases with no active children and completes
 * them. start schedules the job from configuration and stop cancels it. execute runs only on the
 * master cluster node, reads running business cases in pages, and checks each in its own
 * transaction. It pauses after every full page and stops when the thread is interrupted.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.restricted.businesscase.BusinessCaseDoneOperation;

import jakarta.inject.Inject;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class WrongBusinessCaseStateHealer
{
  private static final String JOB = "job.wrongBusinessCaseState";

  @Inject
  private IWorkflowManager workflowManager;
  @Inject
  private IConfiguration config;

  /**
   * The job's run action is bound to execute on this instance, so the injected fields must be set
   * before it first runs.
   */
  private final IJob job = IJob.create(WrongBusinessCaseStateHealer.class.getSimpleName())
          .description("Check and update case state of business case.").run(this::execute).toJob();

  public WrongBusinessCaseStateHealer()
  {
  }

  public WrongBusinessCaseStateHealer(IWorkflowManager workflowManager, IConfiguration config)
  {
    this.workflowManager = workflowManager;
    this.config = config;
  }

  public void start()
  {
    // The configured value is used in minutes, with a default of 60.
    int schedule = config.get(JOB + ".schedule.periodical", Integer.class).orElse(60);
    job.schedule().withDelay(Duration.ofMinutes(schedule)).between().starts();
  }

  public void stop()
  {
    job.cancel();
  }

  /**
   * Synchronized so that only one check runs at a time.
   */
  public synchronized void execute()
  {
    // Non-master nodes return at once, so only one cluster node performs the check.
    if (!shouldExecute()) {
      return;
    }

    // Cases are read in pages of pageSize. The pause of pageDelay seconds follows every full page
    // of cases, not every single case.
    int pageSize = config.get(JOB + ".page.size", Integer.class).orElse(10_000);
    int pageDelay = config.get(JOB + ".page.delay", Integer.class).orElse(5);
    int casesInPage = 0;
    for (ICase runningBusinessCase : createRunningBusinessCaseQuery().executor().resultsPaged(pageSize))
    {
      // An interrupt, including one restored by waitSeconds, ends the run before the next case.
      if (Thread.currentThread().isInterrupted())
      {
        return;
      }
      checkState((Case) runningBusinessCase);
      // With the default page size of 10,000 and delay of 5, the counter resets after case 10,000
      // and the job waits 5 seconds; 25,000 cases give two pauses.
      if (++casesInPage == pageSize)
      {
        casesInPage = 0;
        waitSeconds(pageDelay);
      }
    }
  }

  private static void waitSeconds(int seconds)
  {
    try {
      TimeUnit.SECONDS.sleep(seconds);
    } catch (InterruptedException ex) {
      // Restores the interrupt flag, which the loop's isInterrupted check then sees.
      Thread.currentThread().interrupt();
    }
  }

  private boolean shouldExecute()
  {
    return ((WorkflowManager) workflowManager).isMasterClusterNode();
  }

  private CaseQuery createRunningBusinessCaseQuery()
  {
    return CaseQuery.create()
      .where().state().isEqual(CaseState.RUNNING)
      .and().isBusinessCase();
  }

  private void checkState(Case runningBusinessCase)
  {
    // Each case is checked in its own transaction, so work on one case does not depend on the
    // others.
    runningBusinessCase.tx().execute(tx -> checkState(tx, runningBusinessCase));
  }

  private void checkState(IPersistentTransaction tx, Case runningBusinessCase)
  {
    // Done is applied only when BusinessCaseDoneOperation finds no active children.
    if (!BusinessCaseDoneOperation.hasActiveChildren(runningBusinessCase))
    {
      new BusinessCaseDoneOperation(runningBusinessCase, tx).done();
    }
  }
}
