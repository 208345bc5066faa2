/*
 * Lists what can still react to a signal: task boundary receivers whose waiting task is missing or
 * in a signal-scope state, and start signal elements, which can be filtered by pattern match or by
 * substring. The start elements come from a new StartSignalEventElementService on each call, so
 * matches and contains each filter a freshly loaded full list.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.query.TaskBoundarySignalEventReceiverQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.ivy.workflow.signal.IBpmSignalReceivers;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;
import java.util.stream.Collectors;

public class BpmSignalReceivers implements IBpmSignalReceivers {
  private final WorkflowContext workflowContext;

  public BpmSignalReceivers(WorkflowContext workflowContext) {
    this.workflowContext = workflowContext;
  }

  @Override
  public TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery() {
    var query = TaskBoundarySignalEventReceiverQuery.create();
    var taskQuery = TaskQuery.create();
    // Starts the OR chain with a missing task id, so receivers without a waiting task also pass.
    // Each state in SIGNAL_SCOPE_TASK_STATES is then ORed on; for example, two states A and B give
    // taskId is null OR state=A OR state=B.
    TaskQuery.FilterLink filter = taskQuery.where().taskId().isNull();
    for (TaskState state : TaskBoundarySignalEventReceiverService.SIGNAL_SCOPE_TASK_STATES) {
      filter = filter.or().state().isEqual(state);
    }
    query.where().waitingTasks(taskQuery);
    var executor =
        TaskBoundarySignalEventReceiverQueryExecutor.createSecuritySystemExecutor(
            workflowContext, query);
    return TaskBoundarySignalEventReceiverQuery.create(executor);
  }

  @Override
  public List<IStartSignalEventElement> all() {
    return new StartSignalEventElementService(workflowContext).getAllStartSignals();
  }

  @Override
  public List<IStartSignalEventElement> matches(SignalCode pattern) {
    // Compares each element's parsed pattern with the given code, whereas contains below only
    // tests the raw pattern text for a substring.
    return all().stream().filter(sig -> sig.getSignalPattern().matches(pattern)).collect(Collectors.toList());
  }

  @Override
  public List<IStartSignalEventElement> contains(String part) {
    return all().stream().filter(sig -> sig.getRawSignalPattern().contains(part)).collect(Collectors.toList());
  }

  @Override
  public void createStartSignalQuery() {
    throw new IllegalAccessError("This method is no longer available, consider the javadoc for alternatives.");
  }
}
