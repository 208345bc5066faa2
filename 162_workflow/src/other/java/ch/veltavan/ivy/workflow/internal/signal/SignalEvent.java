/*
 * Persistent object wrapping one stored signal event record. Plain getters read SignalEventData.
 * Related objects are resolved through the workflow manager: the sending task and user, the tasks
 * created by the signal via signaled-task records, the destroyed tasks via the task boundary
 * receiver service, and the deserialized signal data. Signal services come from the workflow
 * context found by the security system id saved in the record, so each such call repeats that
 * lookup.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.SignalEventData;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class SignalEvent extends PersistentClientObjectWithLongKey<SignalEventData> implements ISignalEvent
{
  private final WorkflowManager workflowManager;

  public static IPersistentClientObjectProvider<SignalEventData, SignalEvent> factory(WorkflowManager workflowManager)
  {
    // Providers hand a persistence handle to this lambda, the only route to the private
    // constructor.
    return handle -> new SignalEvent(workflowManager, handle);
  }

  private SignalEvent(WorkflowManager workflowManager, IPersistentObjectHandle<SignalEventData> handle)
  {
    super(workflowManager.getPersistencyService(), SignalEventData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public SignalCode getSignalCode()
  {
    // A new SignalCode is built from the stored raw text on every call.
    return new SignalCode(getData().getSignalCode());
  }

  @Override
  public Date getSentTimestamp()
  {
    return getData().getSentTimestamp();
  }

  @Override
  public PID getSentByProcessElementId()
  {
    String rawPid = getData().getSentByProcessElementPid();
    // A missing process element id yields null rather than an exception.
    if (rawPid != null)
    {
      return PID.of(rawPid);
    }
    return null;
  }

  @Override
  public Task getSentByTask()
  {
    Long taskId = getData().getSentByTaskId();
    // The same holds for the sending task: no stored id means null.
    if (taskId != null)
    {
      return workflowManager.findTask(taskId);
    }
    return null;
  }

  @Override
  public IUser getSentByUser()
  {
    // The cast expects the stored sender id to resolve to a user.
    return (IUser) workflowManager.getSecurityManager()
            .securityMembers()
            .findById(getData().getSentById());
  }

  @Override
  public String getSentByUserName()
  {
    // Yields null when no internal security member exists for the stored id.
    return workflowManager.getSecurityManager()
            .securityMembers()
            .findInternalById(getData().getSentById())
            .map(IInternalSecurityMember::getName)
            .orElse(null);
  }

  @Override
  public List<ITask> getCreatedTasks()
  {
    List<ISignaledTask> signalTasks = getSignaledTasks();
    // Each signaled-task record for this event contributes its task, in the order findForEventId
    // returns them.
    return signalTasks
            .stream()
            .map(signalTask -> signalTask.getTask())
            .collect(Collectors.toList());
  }

  private List<ISignaledTask> getSignaledTasks()
  {
    BpmSignalService signalService = getSignalService();
    SignaledTaskService signaledTaskService = signalService.getSignaledTaskService();
    List<ISignaledTask> signalTasks = (List) transaction().executeAndGet(
            transaction -> signaledTaskService.findForEventId(transaction, getId()));
    return signalTasks;
  }

  private BpmSignalService getSignalService()
  {
    BpmSignalService signalService = getWorkflowContext().signals();
    return signalService;
  }

  private WorkflowContext getWorkflowContext()
  {
    return workflowManager.findWorkflowContextBySecuritySystemId(getData().getSecuritySystemId());
  }

  @Override
  public Object getSignalData()
  {
    // Reads and deserializes the payload under Sudo in its own transaction, using the class loader
    // chosen below.
    return Sudo.get(() ->
            transaction().executeAndGet(transaction ->
            getSignalService()
            .getSignalEventService()
            .getSignalData(transaction, this.getId(), getClassLoader())));
  }

  private ClassLoader getClassLoader()
  {
    // Inside a current process model version the workflow manager supplies that version's class
    // loader; otherwise this class's own loader is used.
    IProcessModelVersion pmv = IProcessModelVersion.current();
    if (pmv != null)
    {
      return workflowManager.getClassLoader(pmv);
    }
    return SignalEvent.class.getClassLoader();
  }

  @Override
  public List<ITask> getDestroyedTasks()
  {
    // Runs in a new transaction; the raw cast turns the service's list into a task list.
    return (List) transaction().executeAndGet(
            transaction ->
            getSignalService()
            .getTaskBoundarySignalEventReceiverService()
            .getAllDestroyedTask(transaction, this));
  }

}
