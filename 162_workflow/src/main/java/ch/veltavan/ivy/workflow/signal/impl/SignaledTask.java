package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.SignaledTaskData;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;

/**
 * Entity that represents the property table of a task
 * which was started by a signal.
 * The signal start event.
 * Every {@see ISignaledTask} has one parent task.
 * And every task has max one signaled task.
 * 
 * Attributes with id
 * - task id
 * - signaled event pattern
 * - mapping id to table SignalEvents
 */
public class SignaledTask extends PersistentClientObjectWithLongKey<SignaledTaskData> implements ISignaledTask 
{
  private final WorkflowManager workflowManager;

  /**
   * Creates the wrapper for each persistent handle loaded through the signaled-task collection.
   */
  public static IPersistentClientObjectProvider<SignaledTaskData, SignaledTask> factory(WorkflowManager workflowManager)
  {
    return handle -> new SignaledTask(workflowManager, handle);
  }

  private SignaledTask(WorkflowManager workflowManager, IPersistentObjectHandle<SignaledTaskData> handle)
  {
    super(workflowManager.getPersistencyService(), SignaledTaskData.class, handle);
    this.workflowManager = workflowManager;
  }
  
  @Override
  public Task getTask()
  {
    // The task is looked up again from the stored id on every call.
    return this.workflowManager.findTask(getData().getSignaledTaskId());
  }

  @Override
  public SignalCode getPattern()
  {
    // Parses the stored raw pattern on every call.
    return SignalCode.of(getData().getSignalCodePattern());
  }

  @Override
  public SignalEvent getReceivedEvent()
  {
    // Reads the event in its own transaction, through the workflow context of the task, so the
    // task must be resolvable.
    return tx().executeAndGet(tx -> {
      return getSignalEventService().getSignalEvent(tx, getData().getReceivedSignalEventId());
    });
  }

  private SignalEventService getSignalEventService()
  {
    return getTask().getWorkflowContext().signals().getSignalEventService();
  }

}
