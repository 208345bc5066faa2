/*
 * Persistent record of a task waiting on a boundary signal. It holds the waiting task's id, the
 * signal pattern, the task start for the task to be signaled, and the signaled task's id once one
 * has started. signalReceived writes that id within the caller's transaction. Most getters open
 * their own transaction, and isWaitingForSignal checks the waiting task's state against a state
 * set kept by TaskBoundarySignalEventReceiverService.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

public class TaskBoundarySignalEventReceiver extends PersistentClientObjectWithLongKey<TaskBoundarySignalEventReceiverData> implements ITaskBoundarySignalEventReceiver
{
  private final WorkflowManager workflowManager;

  public static IPersistentClientObjectProvider<TaskBoundarySignalEventReceiverData, TaskBoundarySignalEventReceiver> factory(WorkflowManager workflowManager)
  {
    return handle -> new TaskBoundarySignalEventReceiver(workflowManager, handle);
  }

  private TaskBoundarySignalEventReceiver(WorkflowManager workflowManager, IPersistentObjectHandle<TaskBoundarySignalEventReceiverData> handle)
  {
    super(workflowManager.getPersistencyService(), TaskBoundarySignalEventReceiverData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public Task getWaitingTask()
  {
    return workflowManager.findTask(getData().getWaitingTaskId());
  }

  @Override
  public SignaledTask getStartedSignaledTask()
  {
    // Yields null until signalReceived has stored an id, because the service returns null for a
    // null task id.
    return tx().executeAndGet(tx -> getSignaledTaskService().get(tx, getData().getStartedSignaledTaskId()));
  }

  @Override
  public SignalCode getSignalPattern()
  {
    return tx().executeAndGet(tx -> SignalCode.of(getData(tx).getSignalCodePattern()));
  }

  void signalReceived(IPersistentTransaction tx, ISignaledTask task)
  {
    // Records the started signaled task's id on this receiver's data inside the given transaction.
    executeDataManipulator(tx, (pTx,data) -> data.setStartedSignaledTaskId(task.getId()));
  }

  boolean matchesSignalCode(SignalCode signalCode)
  {
    API.checkParameterNotNull(signalCode, "signalCode");
    // The received code's matches is called with this receiver's pattern, which getSignalPattern
    // reads in a new transaction on each call.
    return signalCode.matches(getSignalPattern());
  }

  private SignaledTaskService getSignaledTaskService()
  {
    // The service is reached through the waiting task's workflow context, so the waiting task must
    // be found.
    return getWaitingTask().getWorkflowContext().signals().getSignaledTaskService();
  }

  @Override
  public TaskStart getSignaledTaskTaskStart()
  {
    return tx().executeAndGet(this::getSignaledTaskTaskStart);
  }

  private TaskStart getSignaledTaskTaskStart(IPersistentTransaction tx)
  {
    return workflowManager.findTaskStart(tx, getData(tx).getSignaledTaskTaskStartId());
  }

  @Override
  public boolean isWaitingForSignal()
  {
    // True only while the waiting task's state is in the service's signal-scope state set.
    return TaskBoundarySignalEventReceiverService.SIGNAL_SCOPE_TASK_STATES.contains(getWaitingTask().getState());
  }


}
