/*
 * Runs a background job that moves overdue workflow items to their next state, but only while the
 * manager reports this node as the master cluster node. Each run handles four kinds of item: tasks
 * past their expiry time, delayed tasks whose delay has ended, failed or joining tasks whose
 * failed timeout has ended, and waiting intermediate events whose timeout has passed. Each sweep
 * queries against the current time, oldest deadline first, and calls a state-changing method on
 * every hit. A failing query skips only that sweep, and a failure on one item is logged while the
 * remaining items are still processed.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IntermediateEventState;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.log.Logger;

import java.util.Date;

@SuppressWarnings("removal")
class TaskExpirerAndTimouter
{
  private static final Logger LOGGER = Logger.getLogger(TaskExpirerAndTimouter.class);
  private final WorkflowManager manager;

  /**
   * The method reference is taken while fields are initialized, before the constructor sets
   * manager; execute only runs once start has scheduled the job.
   */
  private final IJob job = IJob.create("Workflow Background Activity") //
          .description("Changes the state of workflow tasks in case they expire or their delay time or fail timeout is over")//
          .run(this::execute)
          .toJob();

  TaskExpirerAndTimouter(WorkflowManager manager)
  {
    this.manager = manager;
  }

  public void start()
  {
    // Must be called for any work to happen; stop cancels the same job instance.
    job.schedule().withDelay(IWorkflowConstantsInternal.WORKFLOW_JOB_DELAY_TIME).between().endToStart();
  }

  public void stop()
  {
    job.cancel();
  }

  /**
   * Synchronized so that a direct call and a scheduled run on the same instance never sweep at the
   * same time.
   */
  public synchronized void execute()
  {
    try
    {
      // If the master check itself throws, the whole run is skipped and only logged. Non-master
      // nodes do nothing.
      if (manager.isMasterClusterNode())
      {
        // Expiry, delay end, failed-timeout end and event timeouts run in this fixed order. Each
        // catches its own persistence errors, so one failing sweep does not stop the ones after
        // it.
        expireTasks();
        resetDelayedTasks();
        resetFailedTasks();
        timeoutIntermediateEvents();
      }
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Error while checking if we are running on the master cluster node", ex);
    }
  }

  private void timeoutIntermediateEvents()
  {
    LOGGER.debug("Start to timeout timeouted intermediate events");

    // Selects WAITING events whose timeout is at or before now, so a timeout one second in the
    // past is picked up. Ordering by the timeout handles the longest-overdue events first.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
        .equal(DbIntermediateEventData.COLUMN_STATE, IntermediateEventState.WAITING.intValue())
        .lowerOrEqualThan(DbIntermediateEventData.COLUMN_TIMEOUT_TIMESTAMP, new Date())
        .orderByAsc(DbIntermediateEventData.COLUMN_TIMEOUT_TIMESTAMP);

    IQueryResult<IIntermediateEvent> result;
    try
    {
      result = manager.getIntermediateEvents().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate timouted intermediate events", ex);
      return;
    }
    LOGGER.debug("Found {0} intermediate events whichs needs to be timeouted", result.getResultCount());

    for (IIntermediateEvent intermediateEvent : result.getResultList())
    {
      try
      {
        LOGGER.debug("Timeout time of intermediate event [id={0}] has expired", intermediateEvent.getId());
        ((IntermediateEvent) intermediateEvent).timeout();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot timeout timeouted intermediate event [id={0}]",
                ex, intermediateEvent.getId());
      }
    }
  }

  private void resetFailedTasks()
  {
    LOGGER.debug("Start to end failed timeout period of tasks");

    // Matches tasks in FAILED, JOIN_FAILED or JOINING whose failed timeout is set and not later
    // than now. Tasks with no failed timeout are never selected.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
        .filter(TaskFilterFactory.stateFilter(TaskState.FAILED, TaskState.JOIN_FAILED, TaskState.JOINING))
        .and()
        .isNotNull(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP)
        .and()
        .lowerOrEqualThan(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP, new Date())
        .orderByAsc(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP);

    IQueryResult<ITask> result;
    try
    {
      result = manager.getTasks().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate tasks whichs failed timeut time has ended", ex);
      return;
    }
    LOGGER.debug("Found {0} tasks whichs failed timout time has ended", result.getResultCount());
    for (ITask task : result.getResultList())
    {
      try
      {
        LOGGER.debug("Failed timeout time of task [task id={0}] has ended", task.getId());
        ((Task) task).endFailed();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot end failed timeout period of task [task id={0}]", ex, task.getId());
      }
    }
  }

  private void resetDelayedTasks()
  {
    LOGGER.debug("Start to expire tasks");

    // Only DELAYED tasks with a delay timestamp at or before now qualify. A null delay never ends
    // by this job.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
        .filter(TaskFilterFactory.stateFilter(TaskState.DELAYED))
        .and()
        .isNotNull(DbTaskData.COLUMN_DELAY_TIMESTAMP)
        .and()
        .lowerOrEqualThan(DbTaskData.COLUMN_DELAY_TIMESTAMP, new Date())
        .orderByAsc(DbTaskData.COLUMN_DELAY_TIMESTAMP);

    IQueryResult<ITask> result;
    try
    {
      result = manager.getTasks().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate tasks whichs delay time has ended", ex);
      return;
    }
    LOGGER.debug("Found {0} tasks whichs delay time has ended", result.getResultCount());
    for (ITask task : result.getResultList())
    {
      try
      {
        LOGGER.debug("Delay time of task [task id={0}] has ended", task.getId());
        ((Task) task).endDelay();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot end delay time of task [task id={0}]", ex, task.getId());
      }
    }
  }

  private void expireTasks()
  {
    LOGGER.debug("Start to expire tasks");

    // Only SUSPENDED or PARKED tasks whose expired flag is still 0 and whose expiry timestamp has
    // passed are selected, so tasks already flagged as expired are excluded.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .filter(TaskFilterFactory.stateFilter(TaskState.SUSPENDED, TaskState.PARKED))
            .and()
            .equal(DbTaskData.COLUMN_IS_EXPIRED, 0)
            .and()
            .isNotNull(DbTaskData.COLUMN_EXPIRY_TIMESTAMP)
            .and()
            .lowerOrEqualThan(DbTaskData.COLUMN_EXPIRY_TIMESTAMP, new Date())
            .orderByAsc(DbTaskData.COLUMN_EXPIRY_TIMESTAMP);

    IQueryResult<ITask> result;
    try
    {
      result = manager.getTasks().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate tasks that must be expired", ex);
      return;
    }
    LOGGER.debug("Found {0} tasks that must be expired", result.getResultCount());
    for (ITask task : result.getResultList())
    {
      try
      {
        LOGGER.debug("Expire task [task id={0}]", task.getId());
        ((Task) task).expire();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot expire task [task id={0}]", ex, task.getId());
      }
    }
  }
}
