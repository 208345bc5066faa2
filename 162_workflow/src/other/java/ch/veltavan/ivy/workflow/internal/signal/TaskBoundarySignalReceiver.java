/*
 * Handles one incoming signal event for task boundary signals. It fetches the matching receivers
 * through the service. For each one it tries to destroy the waiting task, and only if that
 * succeeds does it start a signaled task on the task's case and record it on the receiver. All
 * steps share the caller's transaction.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

import java.util.List;

class TaskBoundarySignalReceiver implements ISignalReceiver
{

  private TaskBoundarySignalEventReceiverService taskSignalEventReceiverService;

  TaskBoundarySignalReceiver(TaskBoundarySignalEventReceiverService taskSignalEventReceiverService)
  {
    this.taskSignalEventReceiverService = taskSignalEventReceiverService;
  }

  @SuppressWarnings("restriction")
  @Override
  public void receiveSignal(IPersistentTransaction transaction, ISignalEvent signalEvent)
  {
    SignalCode signalCode = signalEvent.getSignalCode();
    // The service returns only receivers in the current security context whose waiting task is
    // interruptable and whose pattern matches this code.
    List<ITaskBoundarySignalEventReceiver> findMatchingSignals = findWaitingBoundarySignals(transaction, signalCode);

    for (ITaskBoundarySignalEventReceiver taskSignalEventReceiver : findMatchingSignals)
    {
      // If destruction returns false, no signaled task is started and the receiver is left
      // unchanged.
      if (destroyOldTaskAtUserTask(transaction, taskSignalEventReceiver, signalCode))
      {
        startNewTaskAtBoundarySignalEvent(transaction, signalEvent, taskSignalEventReceiver);
      }
    }
  }

  private List<ITaskBoundarySignalEventReceiver> findWaitingBoundarySignals(IPersistentTransaction transaction, SignalCode signalCode)
  {
    return taskSignalEventReceiverService.getMatchingSignals(transaction, signalCode);
  }

  private boolean destroyOldTaskAtUserTask(IPersistentTransaction transaction, ITaskBoundarySignalEventReceiver taskSignalEventReceiver, SignalCode receivedSignalCode)
  {
    // The waiting task is resolved from its stored id through the workflow manager. The stored
    // pattern and the received code are both handed to the task for its decision.
    Task task = (Task) taskSignalEventReceiver.getWaitingTask();
    SignalCode signalPattern = taskSignalEventReceiver.getSignalPattern();
    return task.destroyBySignalEvent(transaction, signalPattern, receivedSignalCode);
  }

  private void startNewTaskAtBoundarySignalEvent(IPersistentTransaction transaction, ISignalEvent signalEvent, ITaskBoundarySignalEventReceiver taskSignalEventReceiver)
  {
    ITask oldTask = taskSignalEventReceiver.getWaitingTask();
    // The waiting task is read again after destruction to reach its case. The case starts the
    // signaled task from this receiver. signalReceived then stores that task's id, which later
    // lets getAllDestroyedTask link the destroyed task back to this event.
    ISignaledTask signalTask = ((Case) oldTask.getCase()).startSignaledTask(transaction, taskSignalEventReceiver, signalEvent);
    ((TaskBoundarySignalEventReceiver) taskSignalEventReceiver).signalReceived(transaction, signalTask);
  }

}
