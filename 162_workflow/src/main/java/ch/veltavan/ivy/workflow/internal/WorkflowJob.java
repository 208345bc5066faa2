/*
 * Periodic background job that, on the master cluster node only, moves workflow objects whose
 * deadlines have passed into their next state. execute runs four sweeps in a fixed order: expire
 * suspended or parked tasks, end the delay of delayed tasks, end the failed-timeout period of
 * failed or joining tasks, and time out waiting intermediate events. Each sweep queries through
 * the manager for rows whose timestamp column is at or before the current time, oldest first. It
 * then hands each hit to the matching Task or IntermediateEvent method. A query failure skips only
 * that sweep, and a failure on one object skips only that object.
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

class WorkflowJob implements IJob
{
  private static final Logger LOGGER = Logger.getPackageLogger(WorkflowJob.class);

  /**
   * Supplies the cluster master check and the task and intermediate-event queries used by every
   * sweep.
   */
  private final WorkflowManager manager;

  WorkflowJob(WorkflowManager manager)
  {
    this.manager = manager;
  }

  @Override
  public synchronized void execute()
  {
    try
    {
      if (manager.isMasterClusterNode())
      {
        expireTasks();
        resetDelayedTasks();
        resetFailedTasks();
        timeoutIntermediateEvents();
      }
      return;
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Error while checking if we are running on the master cluster node", ex);
      return;
    }
  }

  /**
   * Selects events still in WAITING whose timeout timestamp is at or before now, earliest first,
   * and times each one out. The cast assumes the manager returns the internal IntermediateEvent
   * implementation.
   */
  private void timeoutIntermediateEvents()
  {
    LOGGER.debug("Start to timeout timeouted intermediate events");
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder().equal(DbIntermediateEventData.COLUMN_STATE,
            IntermediateEventState.WAITING.intValue()).lowerOrEqualThan(DbIntermediateEventData.COLUMN_TIMEOUT_TIMESTAMP,
            new Date()).orderByAsc(DbIntermediateEventData.COLUMN_TIMEOUT_TIMESTAMP);
    IQueryResult<IIntermediateEvent> timeoutedEvents;
    try
    {
      timeoutedEvents = manager.getIntermediateEvents().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate timouted intermediate events", ex);
      return;
    }
    LOGGER.debug("Found {0} intermediate events whichs needs to be timeouted", timeoutedEvents.getResultCount());
    // Errors are caught per event, so one failing event does not stop the remaining ones from
    // being timed out.
    for (IIntermediateEvent intermediateEvent : timeoutedEvents.getResultList())
    {
      try
      {
        LOGGER.debug("Timeout time of intermediate event [id={0}] has expired", intermediateEvent.getId());
        ((IntermediateEvent) intermediateEvent).timeout();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot timeout timeouted intermediate event [id={0}]", ex, intermediateEvent.getId());
      }
    }
  }

  /**
   * Covers tasks in FAILED, JOIN_FAILED or JOINING whose failed timeout timestamp is set and not
   * later than now. Rows with a null timestamp are excluded explicitly, so a task without a failed
   * timeout is never ended here.
   */
  private void resetFailedTasks()
  {
    LOGGER.debug("Start to end failed timeout period of tasks");
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder().filter(
            TaskFilterFactory.createStateFilter(TaskState.FAILED, TaskState.JOIN_FAILED, TaskState.JOINING)).and().isNotNull(
            DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP).and().lowerOrEqualThan(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP,
            new Date()).orderByAsc(DbTaskData.COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    IQueryResult<ITask> failedTasks;
    try
    {
      failedTasks = manager.getTasks().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate tasks whichs failed timeut time has ended", ex);
      return;
    }
    LOGGER.debug("Found {0} tasks whichs failed timout time has ended", failedTasks.getResultCount());
    for (ITask failedTask : failedTasks.getResultList())
    {
      try
      {
        LOGGER.debug("Failed timeout time of task [task id={0}] has ended", failedTask.getId());
        ((Task) failedTask).endFailed();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot end failed timeout period of task [task id={0}]", ex, failedTask.getId());
      }
    }
  }

  /**
   * Ends the delay of DELAYED tasks whose delay timestamp is set and has passed. The comparison is
   * lower-or-equal, so a task delayed until 10:00 is picked up by the first run at or after 10:00.
   */
  private void resetDelayedTasks()
  {
    LOGGER.debug("Start to expire tasks");
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder().filter(TaskFilterFactory.createStateFilter(
            TaskState.DELAYED)).and().isNotNull(DbTaskData.COLUMN_DELAY_TIMESTAMP).and().lowerOrEqualThan(DbTaskData.COLUMN_DELAY_TIMESTAMP,
            new Date()).orderByAsc(DbTaskData.COLUMN_DELAY_TIMESTAMP);
    IQueryResult<ITask> delayedTasks;
    try
    {
      delayedTasks = manager.getTasks().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate tasks whichs delay time has ended", ex);
      return;
    }
    LOGGER.debug("Found {0} tasks whichs delay time has ended", delayedTasks.getResultCount());
    for (ITask expiredTask : delayedTasks.getResultList())
    {
      try
      {
        LOGGER.debug("Delay time of task [task id={0}] has ended", expiredTask.getId());
        ((Task) expiredTask).endDelay();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot end delay time of task [task id={0}]", ex, expiredTask.getId());
      }
    }
  }

  /**
   * Only SUSPENDED or PARKED tasks that are not yet flagged as expired (COLUMN_IS_EXPIRED equal to
   * 0) and whose expiry timestamp has passed are selected. A task already expired is therefore not
   * picked again on later runs.
   */
  private void expireTasks()
  {
    LOGGER.debug("Start to expire tasks");
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder().filter(TaskFilterFactory.createStateFilter(TaskState.SUSPENDED,
            TaskState.PARKED)).and().equal(DbTaskData.COLUMN_IS_EXPIRED, 0).and().isNotNull(
            DbTaskData.COLUMN_EXPIRY_TIMESTAMP).and().lowerOrEqualThan(DbTaskData.COLUMN_EXPIRY_TIMESTAMP,
            new Date()).orderByAsc(DbTaskData.COLUMN_EXPIRY_TIMESTAMP);
    IQueryResult<ITask> tasksToExpire;
    try
    {
      tasksToExpire = manager.getTasks().find().withQuery(queryBuilder.toQuery()).execute();
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Cannot evaluate tasks that must be expired", ex);
      return;
    }
    LOGGER.debug("Found {0} tasks that must be expired", tasksToExpire.getResultCount());
    for (ITask expiredTask : tasksToExpire.getResultList())
    {
      try
      {
        LOGGER.debug("Expire task [task id={0}]", expiredTask.getId());
        ((Task) expiredTask).expire();
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Cannot expire task [task id={0}]", ex, expiredTask.getId());
      }
    }
  }

  @Override
  public String getDescription()
  {
    return "Changes the state of workflow tasks in case they expire or their delay time or fail timeout is over";
  }

  @Override
  public String getName()
  {
    return "Workflow Background Activity";
  }
}
