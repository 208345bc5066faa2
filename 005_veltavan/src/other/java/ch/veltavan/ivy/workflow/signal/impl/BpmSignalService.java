/*
 * Sends signals and wires together the services that store them and react to them. A send runs as
 * Sudo inside one persistence transaction. It stores a signal event carrying the current task,
 * session user and process element, then hands that event to each registered receiver. The same
 * instance also serves the receivers and history views and creates boundary receivers for active
 * tasks. SignalSender collects optional data and a persistence flag before delegating to the
 * three-argument send.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.restricted.signal.SignalDefinition;
import ch.veltavan.ivy.workflow.signal.IBpmSignalSender;
import ch.veltavan.ivy.workflow.signal.IBpmSignalService;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.ArrayList;
import java.util.List;

public class BpmSignalService implements IBpmSignalService {

  private final WorkflowContext workflowContext;
  private final TaskBoundarySignalEventReceiverService taskBoundarySignalEventReceiverService;
  private final SignalEventService signalEventService;
  private final SignaledTaskService signaledTaskService;

  private final StartSignalEventElementService startSignalEventElementService;

  /**
   * Filled in the constructor with the start event receiver first and the task boundary receiver
   * second; send walks the list in this order for every event.
   */
  private final List<ISignalReceiver> signalReceivers = new ArrayList<>();
  private final BpmSignalReceivers receivers;
  private final BpmSignalHistory history;

  public BpmSignalService(WorkflowContext workflowContext) {
    this.workflowContext = workflowContext;
    this.taskBoundarySignalEventReceiverService =
        new TaskBoundarySignalEventReceiverService(workflowContext);
    this.startSignalEventElementService = new StartSignalEventElementService(workflowContext);
    this.signalEventService = new SignalEventService(workflowContext);
    this.signaledTaskService = new SignaledTaskService(workflowContext);

    signalReceivers.add(new StartEventSignalReceiver(startSignalEventElementService));
    signalReceivers.add(new TaskBoundarySignalReceiver(taskBoundarySignalEventReceiverService));
    this.receivers = new BpmSignalReceivers(workflowContext);
    this.history = new BpmSignalHistory(workflowContext, signaledTaskService);
  }

  @Override
  public IBpmSignalSender create() {
    return new SignalSender(this);
  }

  @Override
  public void send(String signalCode) {
    send(SignalCode.of(signalCode));
  }

  @Override
  public void send(SignalCode signalCode) {
    send(signalCode, null);
  }

  @Override
  public void send(SignalCode signalCode, Object signalData) {
    // Plain sends from this service ask for the current task to be made persistent, unlike
    // SignalSender, whose flag defaults to false.
    send(signalCode, signalData, true);
  }

  public void send(SignalCode signalCode, Object signalData, boolean makeTaskPersistent) {
    // Runs with Sudo in one transaction, so the new event and every receiver's work share tx. The
    // event is always created before any receiver sees it.
    Sudo.run(() -> execute(tx -> {
      var signalEvent = createSignalEvent(tx, signalCode, signalData, makeTaskPersistent);
      for (ISignalReceiver receiver : signalReceivers) {
        receiver.receiveSignal(tx, signalEvent);
      }
      return null;
    }));
  }

  @Override
  public BpmSignalReceivers receivers() {
    return receivers;
  }

  @Override
  public BpmSignalHistory history() {
    return history;
  }

  public void createTaskSignalEvents(IPersistentTransaction tx, List<ITask> activeTasks, SignalDefinition signalDefinition) {
    SignalCode codePattern = signalDefinition.codePattern();
    // Rejects an invalid or macro-containing code pattern before anything is created, so a bad
    // definition creates no receivers. An empty activeTasks list creates nothing.
    if (!codePattern.isValid() || codePattern.hasMacro()) {
      throw new IllegalArgumentException("The signal code must be valid and must not contain macros: " +
          codePattern.getRawCode());
    }
    for (ITask task : activeTasks) {
      taskBoundarySignalEventReceiverService.create(tx, task, signalDefinition);
    }
  }

  public TaskBoundarySignalEventReceiverService getTaskBoundarySignalEventReceiverService() {
    return taskBoundarySignalEventReceiverService;
  }

  SignalEventService getSignalEventService() {
    return signalEventService;
  }

  SignaledTaskService getSignaledTaskService() {
    return signaledTaskService;
  }

  private SignalEvent createSignalEvent(IPersistentTransaction tx, SignalCode signalCode, Object eventObject, boolean makeTaskPersistent) {
    var currentTask = ITask.current();
    var currentWfSession = IWorkflowSession.current();
    // Without a workflow session the event is stored with no sender user.
    IUser currentUser = currentWfSession == null ? null : currentWfSession.getSessionUser();
    var currentProcessElementPid = getCurrentProcessElementPid();
    return (SignalEvent) signalEventService.create(
        tx, currentTask, currentUser, currentProcessElementPid, signalCode, eventObject, makeTaskPersistent);
  }

  private PID getCurrentProcessElementPid() {
    // The value is cast to PID, so a value of another type stored under this key would throw
    // ClassCastException.
    return (PID) IvyThreadContext.getIvyThreadLocalValue("processElement");
  }

  private <T> T execute(ITransactionExecutable<T> executable) {
    return workflowContext.getWorkflowManager().getPersistencyService().tx().executeAndGet(executable);
  }

  /**
   * Deletes the stored signal events through SignalEventService within the caller's transaction.
   */
  public void deleteAllSignals(IPersistentTransaction tx) {
    signalEventService.deleteAll(tx);
  }

  private static class SignalSender implements IBpmSignalSender {
    private final BpmSignalService signalService;
    private Object data;
    /**
     * Stays false unless makeCurrentTaskPersistent is called. Likewise, data stays null until
     * data() sets it.
     */
    private boolean makeTaskPersistent = false;

    private SignalSender(BpmSignalService signalService) {
      this.signalService = signalService;
    }

    @Override
    public IBpmSignalSender data(Object signalData) {
      this.data = signalData;
      return this;
    }

    @Override
    public IBpmSignalSender makeCurrentTaskPersistent() {
      this.makeTaskPersistent = true;
      return this;
    }

    @Override
    public void send(String signalCode) {
      send(SignalCode.of(signalCode));
    }

    @Override
    public void send(SignalCode signalCode) {
      signalService.send(signalCode, data, makeTaskPersistent);
    }
  }
}
