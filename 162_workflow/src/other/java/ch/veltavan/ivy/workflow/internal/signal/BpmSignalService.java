/*
 * Central entry point for sending signals and for reaching the receiver and history views. Every
 * send overload ends in the three-argument send. That method opens one transaction under Sudo,
 * stores a signal event tagged with the current task, session user and process element, and then
 * passes the event to the start event receiver and the task boundary receiver, in that order. The
 * class also creates boundary receivers for active tasks and deletes all signal events.
 * SignalSender is a fluent front end with its own defaults.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.signal.IBpmSignalSender;
import ch.veltavan.ivy.workflow.signal.IBpmSignalService;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.SignalDefinition;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.ArrayList;
import java.util.List;

public class BpmSignalService implements IBpmSignalService
{
  private final WorkflowContext workflowContext;
  private final TaskBoundarySignalEventReceiverService taskBoundarySignalEventReceiverService;
  private final SignalEventService signalEventService;
  private final SignaledTaskService signaledTaskService;
  private final StartSignalEventElementService startSignalEventElementService;
  /**
   * Delivery order is the order of the add calls in the constructor, the only place the list is
   * filled.
   */
  private final List<ISignalReceiver> signalReceivers = new ArrayList<>();
  private final BpmSignalReceivers receivers;
  private final BpmSignalHistory history;

  public BpmSignalService(WorkflowContext workflowContext)
  {
    this.workflowContext = workflowContext;
    this.taskBoundarySignalEventReceiverService = new TaskBoundarySignalEventReceiverService(workflowContext);
    this.startSignalEventElementService = new StartSignalEventElementService(workflowContext);
    this.signalEventService = new SignalEventService(workflowContext);
    this.signaledTaskService = new SignaledTaskService(workflowContext);

    this.signalReceivers.add(new StartEventSignalReceiver(startSignalEventElementService));
    this.signalReceivers.add(new TaskBoundarySignalReceiver(taskBoundarySignalEventReceiverService));
    this.receivers = new BpmSignalReceivers(workflowContext);
    this.history = new BpmSignalHistory(workflowContext, signaledTaskService);
  }

  @Override
  public IBpmSignalSender create()
  {
    return new SignalSender(this);
  }

  @Override
  public void send(String signalCode)
  {
    send(new SignalCode(signalCode));
  }

  @Override
  public void send(SignalCode signalCode)
  {
    send(signalCode, null);
  }

  @Override
  public void send(SignalCode signalCode, Object signalData)
  {
    // Direct sends persist the current task by default, unlike SignalSender, which starts with
    // false.
    send(signalCode, signalData, true);
  }

  public void send(SignalCode signalCode, Object signalData, boolean makeTaskPersistent)
  {
    // Event creation and every receiver call share one transaction, so receivers see the event
    // just created; Sudo.run wraps the whole unit.
    Sudo.run(() -> execute(transaction -> {
      ISignalEvent signalEvent = createSignalEvent(transaction, signalCode, signalData, makeTaskPersistent);
      for (ISignalReceiver receiver : signalReceivers)
      {
        receiver.receiveSignal(transaction, signalEvent);
      }
      // executeAndGet needs a result, and send has none to give.
      return null;
    }));
  }

  @Override
  public BpmSignalReceivers receivers()
  {
    return receivers;
  }

  @Override
  public BpmSignalHistory history()
  {
    return history;
  }

  public void createTaskSignalEvents(IPersistentTransaction transaction, List<ITask> activeTasks, SignalDefinition signalDefinition)
  {
    SignalCode codePattern = signalDefinition.getCodePattern();
    // Validation comes before any write: an invalid or macro-bearing pattern throws before any
    // receiver is created, while an empty task list passes and creates nothing.
    if (codePattern.isValid() && !codePattern.hasMacro())
    {
      for (ITask task : activeTasks)
      {
        // One receiver per active task, all with the same signal definition.
        taskBoundarySignalEventReceiverService.create(transaction, task, signalDefinition);
      }
    } else
    {
      throw new IllegalArgumentException("The signal code must be valid and must not contain macros: " + codePattern.getRawCode());
    }
  }

  public TaskBoundarySignalEventReceiverService getTaskBoundarySignalEventReceiverService()
  {
    return taskBoundarySignalEventReceiverService;
  }

  SignalEventService getSignalEventService()
  {
    return signalEventService;
  }

  SignaledTaskService getSignaledTaskService()
  {
    return signaledTaskService;
  }

  /**
   * Captures the sender's context at send time (current task, session user and process element id)
   * and stores it with the code, the data and the persistence flag.
   */
  private SignalEvent createSignalEvent(IPersistentTransaction transaction, SignalCode signalCode, Object eventObject, boolean makeTaskPersistent)
  {
    ITask currentTask = ITask.current();
    IWorkflowSession currentWfSession = IWorkflowSession.current();
    // Without a workflow session the event records no sending user.
    IUser currentUser = (currentWfSession == null) ? null : currentWfSession.getSessionUser();
    // Read from the thread context key processElement; the cast expects a PID to be stored there.
    PID currentProcessElementPid = getCurrentProcessElementPid();

    return (SignalEvent) signalEventService.create(transaction, currentTask, currentUser, currentProcessElementPid, signalCode, eventObject, makeTaskPersistent);
  }

  private PID getCurrentProcessElementPid()
  {
    return (PID) IvyThreadContext.getIvyThreadLocalValue("processElement");
  }

  private <T> T execute(ITransactionExecutable<T> executable)
  {
    // Unchecked cast of the transaction result to the caller's type.
    return (T) workflowContext.getWorkflowManager().getPersistencyService().transaction().executeAndGet(executable);
  }

  public void deleteAllSignals(IPersistentTransaction transaction)
  {
    signalEventService.deleteAll(transaction);
  }

  private static class SignalSender implements IBpmSignalSender
  {
    private final BpmSignalService signalService;
    private Object data;
    /**
     * Stays false unless makeCurrentTaskPersistent is called; the flag and the data carry over to
     * every later send from this sender.
     */
    private boolean makeTaskPersistent = false;

    private SignalSender(BpmSignalService signalService)
    {
      this.signalService = signalService;
    }

    @Override
    public IBpmSignalSender data(Object signalData)
    {
      data = signalData;
      return this;
    }

    @Override
    public IBpmSignalSender makeCurrentTaskPersistent()
    {
      this.makeTaskPersistent = true;
      return this;
    }

    @Override
    public void send(String signalCode)
    {
      // Converts via SignalCode.of, whereas the service's String overload uses the constructor.
      send(SignalCode.of(signalCode));
    }

    @Override
    public void send(SignalCode signalCode)
    {
      signalService.send(signalCode, data, makeTaskPersistent);
    }

  }
}
