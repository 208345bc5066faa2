/*
 * Lists current signal receivers. One query covers task boundary receivers still waiting on a task
 * in signal scope. Start signal elements are loaded from StartSignalEventElementService and can be
 * filtered by pattern match or by substring. Each call to all, matches or contains loads the start
 * signals anew.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.process.model.value.EventCode;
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

public class BpmSignalReceivers implements IBpmSignalReceivers
{
  private WorkflowContext workflowContext;

  public BpmSignalReceivers(WorkflowContext workflowContext)
  {
    this.workflowContext = workflowContext;
  }

  @Override
  public TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery()
  {
    TaskBoundarySignalEventReceiverQuery query = TaskBoundarySignalEventReceiverQuery.create();

    TaskQuery taskQuery = TaskQuery.create();
    // The taskId null test seeds the OR chain, so the filter reads: no task, or the state equals
    // any SIGNAL_SCOPE_TASK_STATES entry. With states S1 and S2 it becomes null OR S1 OR S2.
    TaskQuery.FilterLink filter = taskQuery.where().taskId().isNull();
    for (TaskState state : TaskBoundarySignalEventReceiverService.SIGNAL_SCOPE_TASK_STATES)
    {
      filter = filter.or().state().isEqual(state);
    }
    query.where().waitingTasks(taskQuery);

    // The built query becomes the executor's fixed filter; callers extend a fresh query bound to
    // that executor.
    TaskBoundarySignalEventReceiverQueryExecutor executor = TaskBoundarySignalEventReceiverQueryExecutor
            .createSecuritySystemExecutor(workflowContext, query);
    return TaskBoundarySignalEventReceiverQuery.create(executor);
  }

  @Override
  public void createStartSignalQuery()
  {
    // Always throws; IllegalAccessError is an Error, so catch blocks for Exception do not see it.
    throw new IllegalAccessError("This method is no longer available, consider the javadoc for alternatives.");
  }

  @Override
  public List<IStartSignalEventElement> all()
  {
    return new StartSignalEventElementService(this.workflowContext).getAllStartSignals();
  }

  @Override
  public List<IStartSignalEventElement> matches(SignalCode pattern)
  {
    return all().stream()
            .filter(sig -> sig.getSignalPattern().matches((EventCode) pattern))
            .collect(Collectors.toList());
  }

  @Override
  public List<IStartSignalEventElement> contains(String part)
  {
    // Plain case-sensitive substring test on the raw pattern text.
    return all().stream()
            .filter(sig -> sig.getRawSignalPattern().contains(part))
            .collect(Collectors.toList());
  }

}
