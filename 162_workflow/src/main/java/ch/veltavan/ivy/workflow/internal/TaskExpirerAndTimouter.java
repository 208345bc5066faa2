/*
 * Runs a repeating background job that moves overdue workflow items on: it expires suspended or
 * parked tasks, ends the delays and failure timeouts of tasks, and times out waiting intermediate
 * events. Each pass runs only on the master cluster node. It queries the persistent store for rows
 * whose relevant timestamp is at or before the current time, oldest first, and calls the matching
 * state change on each object found. start and stop schedule and cancel that job; execute is the
 * job body and can also be called directly.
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

class TaskExpirerAndTimouter
{
  private static final Logger LOGGER = Logger.getLogger(TaskExpirerAndTimouter.class);

  private final WorkflowManager manager;
  private final IJob job;

  TaskExpirerAndTimouter(WorkflowManager manager)
  {
    this.manager = manager;
    // The job runs execute each time it fires; it is only created here and does nothing until
    // start schedules it.
    job = IJob.create("Workflow Background Activity")
            .description("Changes the state of workflow tasks in case they expire or their delay time or fail "
                    + "timeout is over")
            .run(this::execute)
            .toJob();
  }

  public void start()
  {
    // Schedules repeated runs with the workflow job delay between the end of one run and the start
    // of the next.
    job.schedule().withDelay(IWorkflowConstantsInternal.WORKFLOW_JOB_DELAY_TIME).between().endToStart();
  }

  public void stop()
  {
    job.cancel();
  }

  /**
   * Synchronized so that a direct call and a job run on this instance cannot process rows at the
   * same time.
   */
  public synchronized void execute()
  {
    try
    {
      // On other cluster nodes nothing happens. If the master check itself fails, the whole pass
      // is skipped and the error is logged.
      if (manager.isMasterClusterNode())
      {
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
    // Selects events that are still waiting and whose timeout timestamp is at or before now,
    // earliest timeout first.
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
      // Without a result there is nothing to process, so only this step ends and the remaining
      // steps of the pass still run.
      return;
    }
    
    LOGGER.debug("Found {0} intermediate events whichs needs to be timeouted", result.getResultCount());
    for (IIntermediateEvent intermediateEvent : result.getResultList())
    {
      // Each event is handled in its own try block, so a failure on one is logged and the loop
      // continues with the next.
      try
      {
        LOGGER.debug("Timeout time of intermediate event [id={0}] has expired", intermediateEvent.getId());
        ((IntermediateEvent)intermediateEvent).timeout();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot timeout timeouted intermediate event [id={0}]", ex, intermediateEvent.getId());
      }
    }
  }
  
  private void resetFailedTasks()
  {
    LOGGER.debug("Start to end failed timeout period of tasks");
    // Selects tasks in a failed, join-failed or joining state whose failed timeout timestamp is
    // set and already reached.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .filter(TaskFilterFactory.stateFilter(TaskState.FAILED,
                                                  TaskState.JOIN_FAILED,
                                                  TaskState.JOINING))
            .and().isNotNull(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP).and()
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
        ((Task)task).endFailed();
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
    // Selects delayed tasks whose delay timestamp is set and reached; endDelay is then called on
    // each one.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .filter(TaskFilterFactory.stateFilter(TaskState.DELAYED))
            .and().isNotNull(DbTaskData.COLUMN_DELAY_TIMESTAMP).and()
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
        ((Task)task).endDelay();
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
    // Selects suspended or parked tasks not yet flagged expired (stored as 0 in that column) whose
    // expiry timestamp is set and reached, earliest first.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .filter(TaskFilterFactory.stateFilter(TaskState.SUSPENDED, TaskState.PARKED))
            .and().equal(DbTaskData.COLUMN_IS_EXPIRED, 0).and()
            // only expires tasks which really have some time out expiry timestamp set
            .isNotNull(DbTaskData.COLUMN_EXPIRY_TIMESTAMP).and()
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
    // The casts to Task here and in the other loops require the query results to be the internal
    // Task implementation.
    for (ITask task : result.getResultList())
    {
      try
      {
        LOGGER.debug("Expire task [task id={0}]", task.getId());
        ((Task)task).expire();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot expire task [task id={0}]", ex, task.getId());
      }
    }
  }
}
