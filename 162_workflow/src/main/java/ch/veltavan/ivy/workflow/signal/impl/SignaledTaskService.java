package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.data.SignaledTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbSignaledTaskData;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.List;

/**
 * The service to provide business methods to access
 * data from the {@see DatabaseSignaledTask}. 
 */
public class SignaledTaskService
{
  private final PersistentClientObjectChildren<SignaledTaskData, ISignaledTask, SignaledTask> signaledTasks;

  public SignaledTaskService(WorkflowContext workflowContext)
  {
    // Null is passed as the parent id, so these records are not scoped the way signal events are
    // scoped by security system id.
    signaledTasks = new PersistentClientObjectChildren<>(SignaledTask.factory(workflowContext.getWorkflowManager()),
            workflowContext.getWorkflowManager().getSignaledTaskPersistencyService(),
            null);
  }

  /**
   * Persists a database entry for the new created task with the task id.
   * @param newTask Task with a running case state
   * @param signalCodePattern The pattern which waits for a signal.
   *                         The pattern could have the wildcard '*'
   *                         to catch all ended tasks.
   *                         e.g. signal.TaskX.* to catch all end tasks starting with
   *                         signal.TaskX.
   * @param receivedSignalEvent The event that starts the passed task.
   * @return {@see SignaledTask} The new created signal task relation
   */
  public SignaledTask create(IPersistentTransaction tx, ITask newTask, SignalCode signalCodePattern,
          ISignalEvent receivedSignalEvent)
  {
    // The record is keyed by the task id, so each task has at most one signaled-task record.
    SignaledTaskData signaledTaskData = new SignaledTaskData(newTask.getId(),
            signalCodePattern.getRawCode(),
            receivedSignalEvent.getId());
    return signaledTasks.createChild(tx, signaledTaskData);
  }

  public SignaledTask get(IPersistentTransaction tx, Long taskId)
  {
    // A null id returns null without querying.
    if (taskId == null)
    {
      return null;
    }
    return signaledTasks.find(tx).byId(taskId);
  }

  /**
   * Finds SignaledTasks for a eventId to find all tasks which received the signal to continue their waiting.
   * @param signalEventId given signalEventId to lookup waiting tasks for an received signal
   * @return all signaled tasks started by this signal
   */
  public List<ISignaledTask> findForEventId(IPersistentTransaction tx, Long signalEventId)
  {
    // Matches on the received event id only, so every task started by that one event is returned.
    PersistentQuery triggeredTasksQuery = PersistentQuery.newBuilder()
            .filter(DbSignaledTaskData.COLUMN_RECEIVED_SIGNAL_EVENT_ID, RelationalOperator.EQUAL,
                    signalEventId)
            .toQuery();
    return signaledTasks.find(tx).withQuery(triggeredTasksQuery).execute().getResultList();
  }

}
