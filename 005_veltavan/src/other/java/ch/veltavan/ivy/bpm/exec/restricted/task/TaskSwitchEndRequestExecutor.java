/*
 * Defers the end of a task switch until the request end processor runs its executors. execute with
 * a context and config stores both, derives a join config from the current process element and
 * registers this object at task switch priority. The processor later calls the no-argument
 * execute, which relies on those stored fields. executeRejoin instead registers an inner executor
 * that joins again the tasks of a failed earlier attempt.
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

public class TaskSwitchEndRequestExecutor implements IRequestEndExecutor {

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

  public void execute(ITaskSwitchElementExecutor.TaskSwitchExecutionContext executionContext, TaskConfig executionConfig) {
    this.context = executionContext;
    this.config = executionConfig;
    
    IProcessElement processElement = executionContext.getBpmnContext().getProcessElement();
    joinConfig = new TaskJoinConfig(executionConfig, processElement);
    
    requestEndProcessor.addRequestEndExecutor(this, RequestEndProcessor.Priority.TASK_SWITCH);
  }
  
  public void executeRejoin(IBpmnExecutionContext executionContext, TaskConfig executionConfig) {
    List<ITask> tasksToJoin = joiner.getPreviouslyFailedJoiningTasks();
    TaskRejoiner taskRejoiner = new TaskRejoiner(tasksToJoin, executionContext, executionConfig);
    requestEndProcessor.addRequestEndExecutor(taskRejoiner, RequestEndProcessor.Priority.TASK_SWITCH);
  }

  public void withValueForVariable(String value, String variableName) {
    joiner.withValueForVariable(value, variableName);
    startJoiner.withValueForVariable(value, variableName);
  }

  //just to execute immediately at end of request processing
  @Override
  public void execute() {
    List<ITask> joinTasks = startJoiner.startTaskJoining(context, config);
    // A non-empty list is taken as all tasks joined; only then are the joined tasks ended and new
    // ones started.
    boolean allTaskAreJoined = !joinTasks.isEmpty();
    boolean doRedirectToEndPage = true;
    if (allTaskAreJoined) {
      ITask autoTask = endJoiningAndSetAutoTaskResumedWhenItExists(joinTasks);
      // When the join yields an auto task, the request continues with that task and no end page is
      // shown.
      if (autoTask != null) {
        autoTaskResumer.handleAutoTaskRequest(autoTask);
        doRedirectToEndPage = false;
      }
    }
    if (doRedirectToEndPage) {
      // A non-blank end page template from the config wins over the default end page.
      if (config.hasEndPage()) {
        redirector.redirectToPage(config.getEndPageTemplatePath(), context.getBpmnContext().getProcessElement());
      } else {
        redirector.redirectToDefaultEndPage();
      }
    }
  }

  private ITask endJoiningAndSetAutoTaskResumedWhenItExists(List<ITask> joinTasks) {
    return joiner.endJoiningTaskAndStartNewTask(joinTasks, joinConfig);
    
  }

  /**
   * Ends the given tasks with its own join config only; it passes no signal config, does no start
   * joining, and neither resumes an auto task nor redirects.
   */
  private final class TaskRejoiner implements IRequestEndExecutor {
    
    private final List<ITask> tasksToRejoin;
    private final TaskJoinConfig joinCnfg;

    public TaskRejoiner(List<ITask> tasksToRejoin, IBpmnExecutionContext executionContext, TaskConfig executionConfig) {
      this.tasksToRejoin = tasksToRejoin;
      
      joinCnfg = new TaskJoinConfig(executionConfig, executionContext.getProcessElement());
    }

    @Override
    public void execute() {
      joiner.endJoiningTaskAndStartNewTask(tasksToRejoin, joinCnfg);
    }
    
  }
}
