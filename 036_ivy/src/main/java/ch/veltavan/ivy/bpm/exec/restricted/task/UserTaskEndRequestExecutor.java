package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.RequestEndProcessor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IRequestEndExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

/**
 * This executes the process-steps to be run at the end of a request execution, when
 * a user task is finished. They are called as the very last steps of the request
 * execution, when the transaction is complete. It is not a requirement, that the
 * user task is involved in the cycle. It is simply directly give from the previous
 * task element execution, that it wants this executor to be run.
 */
public class UserTaskEndRequestExecutor implements IRequestEndExecutor {

  /**
   * These collaborators are injected, so an instance built with new has none of them and execute()
   * cannot run.
   */
  @Inject private TaskSwitchStartJoiner startJoiner;
  @Inject private TaskSwitchEndJoiner endJoiner;
  @Inject private AutoTaskResumer autoTaskResumer;
  @Inject private PageRedirector redirector;
  @Inject private RequestEndProcessor requestEndProcessor;
  
  private ITaskSwitchElementExecutor.TaskSwitchExecutionContext context;
  private TaskConfig config;
  private TaskJoinConfig joinConfig;
  private AttachedSignalBoundaryEventConfig attachedSignalConfig;
  
  /**
   * This must be called before {@link #execute()}.
   */
  public void execute(ITaskSwitchElementExecutor.TaskSwitchExecutionContext executionContext, TaskConfig executionConfig, 
      TaskJoinConfig executionJoinConfig, AttachedSignalBoundaryEventConfig attachedSignalBoundaryEventConfig) {
    // The parameterless execute() runs later with no arguments, so everything it needs is stored
    // here first.
    this.context = executionContext;
    this.config = executionConfig;
    this.joinConfig = executionJoinConfig;
    this.attachedSignalConfig = attachedSignalBoundaryEventConfig;
    // This only queues the executor. The joining in execute() runs at request end, ordered by the
    // TASK_SWITCH priority.
    requestEndProcessor.addRequestEndExecutor(this, RequestEndProcessor.Priority.TASK_SWITCH);
  }
  
  /**
   * Calling execute on the TaskEndExecutio as part of an auto-task rejoin
   */
  public void executeRejoin(ITask task, TaskJoinConfig joinCnfg, AttachedSignalBoundaryEventConfig boundaryConfig) {
    // A separate executor object carries its own task and configuration, so a rejoin never
    // overwrites the fields set above.
    TaskRejoiner taskRejoiner = new TaskRejoiner(task, joinCnfg, boundaryConfig);
    requestEndProcessor.addRequestEndExecutor(taskRejoiner, RequestEndProcessor.Priority.TASK_SWITCH);
  }
  
  @Override
  public void execute() {
    // An empty list is taken to mean the join is not complete. Then nothing is ended and only the
    // end page is shown.
    List<ITask> joinTasks = startJoiner.startTaskJoining(context, config);
    boolean allTaskAreJoined = !joinTasks.isEmpty();
    boolean doRedirectToEndPage = true;
    if (allTaskAreJoined) {
      ITask autoTask = endJoiner.endJoiningTaskAndStartNewTask(joinTasks, joinConfig, attachedSignalConfig);
      // If joining yields an auto task, the request continues into that task and the default end
      // page is skipped.
      if (autoTask != null) {
        autoTaskResumer.handleAutoTaskRequest(autoTask);
        doRedirectToEndPage = false; 
      }
    }
    if (doRedirectToEndPage)
      redirector.redirectToDefaultEndPage();
  }

  private final class TaskRejoiner implements IRequestEndExecutor {

    private final ITask task;
    private final TaskJoinConfig joinCnfg;
    private final AttachedSignalBoundaryEventConfig boundaryConfig;

    public TaskRejoiner(ITask task, TaskJoinConfig joinCnfg, AttachedSignalBoundaryEventConfig boundaryConfig) {
      this.task = task;
      this.joinCnfg = joinCnfg;
      this.boundaryConfig = boundaryConfig;
    }

    public void execute() {
      // Rejoins just this one task. Any auto task it returns is not resumed here, and no redirect
      // is made.
      endJoiner.endJoiningTaskAndStartNewTask(List.of(task), joinCnfg, boundaryConfig);
    }
  }
}
