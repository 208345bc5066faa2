/*
 * Defers the task-switch work until the request ends. execute(context, config) only stores its
 * arguments and registers this object with the RequestEndProcessor, and the no-argument execute
 * later runs the join. When a join completes, the joiner may return an auto task, which is resumed
 * instead of redirecting; otherwise the user is sent to the configured end page or, if none is
 * set, the default one. executeRejoin registers a separate inner executor for tasks from an
 * earlier failed join. The fields set by the first execute are read by the second, so that call
 * order is required.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.RequestEndProcessor;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IRequestEndExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

public class TaskSwitchEndRequestExecutor implements IRequestEndExecutor
{
  @Inject
  private TaskSwitchStartJoiner startJoiner;
  @Inject
  private PageRedirector redirector;
  @Inject
  private TaskSwitchEndJoiner joiner;
  @Inject
  private AutoTaskResumer autoTaskResumer;
  @Inject
  private RequestEndProcessor requestEndProcessor;

  private ITaskSwitchElementExecutor.TaskSwitchExecutionContext context;
  private TaskConfig config;
  private TaskJoinConfig joinConfig;

  public void execute(ITaskSwitchElementExecutor.TaskSwitchExecutionContext executionContext, TaskConfig executionConfig)
  {
    // These fields are read by the no-argument execute at request end, so they must be set before
    // it runs.
    this.context = executionContext;
    this.config = executionConfig;
    IProcessElement processElement = executionContext.getBpmnContext().getProcessElement();
    this.joinConfig = new TaskJoinConfig(executionConfig, processElement);

    requestEndProcessor.addRequestEndExecutor(this, RequestEndProcessor.Priority.TASK_SWITCH);
  }
  
  public void executeRejoin(IBpmnExecutionContext executionContext, TaskConfig executionConfig)
  {
    List<ITask> tasksToJoin = joiner.getPreviouslyFailedJoiningTasks();
    TaskRejoiner taskRejoiner = new TaskRejoiner(tasksToJoin, executionContext, executionConfig);
    requestEndProcessor.addRequestEndExecutor(taskRejoiner, RequestEndProcessor.Priority.TASK_SWITCH);
  }

  public void withValueForVariable(String value, String variableName)
  {
    joiner.withValueForVariable(value, variableName);
    startJoiner.withValueForVariable(value, variableName);
  }  

  @Override
  public void execute()
  {
    List<ITask> joinTasks = startJoiner.startTaskJoining(context, config);
    // An empty list from the start joiner means the join is not complete; only a non-empty list
    // ends the tasks and starts new ones.
    boolean allTaskAreJoined = !joinTasks.isEmpty();
    boolean doRedirectToEndPage = true;
    if (allTaskAreJoined)
    {
      ITask autoTask = endJoiningAndSetAutoTaskResumedWhenItExists(joinTasks);
      if (autoTask != null)
      {
        autoTaskResumer.handleAutoTaskRequest(autoTask);
        doRedirectToEndPage = false;
      }
    }
    if (doRedirectToEndPage)
    {
      if (config.hasEndPage())
      {
        redirector.redirectToPage(config.getEndPageTemplatePath(), context.getBpmnContext().getProcessElement());
      }
      else
      {
        redirector.redirectToDefaultEndPage();
      }
    }
  }

  private ITask endJoiningAndSetAutoTaskResumedWhenItExists(List<ITask> joinTasks)
  {
    return joiner.endJoiningTaskAndStartNewTask(joinTasks, joinConfig);
  }
  
  /**
   * An inner class, so it uses the enclosing joiner; it builds its own join config from the rejoin
   * context and does not touch the fields set by execute.
   */
  private final class TaskRejoiner implements IRequestEndExecutor
  {
    private final List<ITask> tasksToRejoin;
    private final TaskJoinConfig joinCnfg;

    public TaskRejoiner(List<ITask> tasksToRejoin,
            IBpmnExecutionContext executionContext,
            TaskConfig executionConfig)
    {
      this.tasksToRejoin = tasksToRejoin;
      joinCnfg = new TaskJoinConfig(executionConfig, executionContext.getProcessElement());
    }

    @Override
    public void execute()
    {
      // The rejoin does no redirect or auto-task handling, and the returned task is ignored.
      joiner.endJoiningTaskAndStartNewTask(tasksToRejoin, joinCnfg);
    }

  }

}
