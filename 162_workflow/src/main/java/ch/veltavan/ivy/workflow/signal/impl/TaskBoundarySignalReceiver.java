/*
 * Reacts to a sent signal event by destroying each task that waits at a matching task boundary
 * signal event and starting the signaled task in its place. receiveSignal asks the service for
 * matching receivers and tries to destroy each waiting task. Only when that destroy returns true
 * does it start the new task through the task's case and record it on the receiver. All steps run
 * in the caller's transaction.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;
import ch.veltavan.log.Logger;

import java.util.List;

class TaskBoundarySignalReceiver implements ISignalReceiver
{
  private final TaskBoundarySignalEventReceiverService taskSignalEventReceiverService;
  private static final Logger LOGGER = Logger.getPackageLogger(TaskBoundarySignalReceiver.class);

  TaskBoundarySignalReceiver(TaskBoundarySignalEventReceiverService taskSignalEventReceiverService)
  {
    this.taskSignalEventReceiverService = taskSignalEventReceiverService;
  }

  @Override
  public void receiveSignal(IPersistentTransaction tx, ISignalEvent signalEvent)
  {
    SignalCode signalCode = signalEvent.getSignalCode();
    List<ITaskBoundarySignalEventReceiver> findMatchingSignals = findWaitingBoundarySignals(tx, signalCode);
    for (ITaskBoundarySignalEventReceiver taskSignalEventReceiver : findMatchingSignals)
    {
      // The new task is started only if destroyBySignalEvent reports that the waiting task was
      // destroyed; otherwise the receiver is left unchanged.
      if (destroyOldTaskAtUserTask(tx, taskSignalEventReceiver, signalEvent))
      {
        startNewTaskAtBoundarySignalEvent(tx, signalEvent, taskSignalEventReceiver);
      }
    }
  }

  private List<ITaskBoundarySignalEventReceiver> findWaitingBoundarySignals(IPersistentTransaction tx, SignalCode signalCode)
  {
    return taskSignalEventReceiverService.getMatchingSignals(tx, signalCode);
  }

  private boolean destroyOldTaskAtUserTask(IPersistentTransaction tx, ITaskBoundarySignalEventReceiver taskSignalEventReceiver, ISignalEvent signalEvent)
  {
    Task task = (Task) taskSignalEventReceiver.getWaitingTask();
    // A task that sends a signal matching its own boundary event is still destroyed below; this
    // branch only logs a warning.
    if (task.equals(signalEvent.getSentByTask()))
    {
      LOGGER.warn("The task '" + task.getId()
            + "' has sent a signal that destroys itself. That leads to errors in the execution of the task."
            + " Consider sending the signal in a new independent System task.");
    }
    SignalCode signalPattern = taskSignalEventReceiver.getSignalPattern();
    return task.destroyBySignalEvent(tx, signalPattern, signalEvent.getSignalCode());
  }

  private void startNewTaskAtBoundarySignalEvent(IPersistentTransaction tx, ISignalEvent signalEvent, ITaskBoundarySignalEventReceiver taskSignalEventReceiver)
  {
    ITask oldTask = taskSignalEventReceiver.getWaitingTask();
    // The signaled task is started first so that signalReceived can store its id. The cast assumes
    // the receiver came from the service.
    ISignaledTask signalTask = ((Case) oldTask.getCase()).startSignaledTask(tx, taskSignalEventReceiver, signalEvent);
    ((TaskBoundarySignalEventReceiver) taskSignalEventReceiver).signalReceived(tx, signalTask);
  }

}
