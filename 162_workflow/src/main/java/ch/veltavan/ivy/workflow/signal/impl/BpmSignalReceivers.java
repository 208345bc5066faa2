/*
 * Answers which process elements can receive signals. Task boundary receivers are queried through
 * a security-system executor. Start signal events are loaded in full and then filtered in memory
 * by matches or contains.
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

public class BpmSignalReceivers implements IBpmSignalReceivers{
  private final WorkflowContext workflowContext;

  public BpmSignalReceivers(WorkflowContext workflowContext) {
    this.workflowContext = workflowContext;
  }

  @Override
  public TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery() {
    TaskBoundarySignalEventReceiverQuery query = TaskBoundarySignalEventReceiverQuery.create();

    TaskQuery taskQuery = TaskQuery.create();
    // Builds the filter taskId IS NULL OR state = s1 OR state = s2 and so on, with one term for
    // each state in SIGNAL_SCOPE_TASK_STATES. The receiver query then keeps receivers whose
    // waiting tasks satisfy this task query.
    TaskQuery.FilterLink filter = taskQuery
            .where().taskId().isNull();
    for (TaskState state : TaskBoundarySignalEventReceiverService.SIGNAL_SCOPE_TASK_STATES) {
        filter = filter.or().state().isEqual(state);
    }
    query
            .where().waitingTasks(taskQuery);

    TaskBoundarySignalEventReceiverQueryExecutor executor =
            TaskBoundarySignalEventReceiverQueryExecutor.createSecuritySystemExecutor(workflowContext, query);
    return TaskBoundarySignalEventReceiverQuery.create(executor);
  }

  @Override
  public List<IStartSignalEventElement> all() {
    // Constructs a fresh StartSignalEventElementService on every call. matches and contains each
    // call all() and then filter the whole list in memory.
    return new StartSignalEventElementService(workflowContext).getAllStartSignals();
  }

  @Override
  public List<IStartSignalEventElement> matches(SignalCode pattern) {
    return all().stream().filter(sig -> sig.getSignalPattern().matches(pattern)).collect(Collectors.toList());
  }

  @Override
  public List<IStartSignalEventElement> contains(String part) {
    // Tests the raw pattern string, so it can also find elements whose pattern is invalid. The
    // test is a plain String.contains substring check and is case-sensitive.
    return all().stream().filter(sig -> sig.getRawSignalPattern().contains(part)).collect(Collectors.toList());
  }

  @Override
  public void createStartSignalQuery() {
    throw new IllegalAccessError("This method is no longer available, consider the javadoc for alternatives.");
  }
}
