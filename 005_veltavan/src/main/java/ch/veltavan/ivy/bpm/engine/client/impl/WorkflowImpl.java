/*
 * Reads workflow state from the process request: the task it ran, that task's case, the case's
 * active tasks and the workflow session. Nothing is cached, so each call asks the request and case
 * again.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.bpm.engine.client.TaskSelector;
import ch.veltavan.ivy.bpm.engine.client.Workflow;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.List;
import java.util.Optional;

public class WorkflowImpl implements Workflow
{

  private final IProcessRequest request;

  public WorkflowImpl(IProcessRequest request)
  {
    this.request = request;
  }

  @Override
  public ICase activeCase()
  {
    // The case is reached through the executed task, so it and every active-task method need the
    // request to carry a task.
    return executedTask().getCase();
  }

  @Override
  public ITask executedTask()
  {
    return request.getTask();
  }

  @Override
  public List<ITask> activeTasks()
  {
    return activeCase().tasks().allActive();
  }

  @Override
  public Optional<ITask> anyActiveTask()
  {
    List<ITask> nextTasks = activeTasks();
    if (nextTasks.isEmpty())
    {
      return Optional.empty();
    }

    // Returns whichever task comes first in the case's active list, with no further choice among
    // them.
    return Optional.of(nextTasks.get(0));
  }

  @Override
  public TaskSelector activeTask()
  {
    // The selector searches the active tasks as listed at this call; tasks that become active
    // later are not seen by it.
    return new TaskSelectorImpl(activeTasks());
  }

  @Override
  public IWorkflowSession session()
  {
    return request.getWorkflowSession();
  }

}
