/*
 * Registers the end of a user task with the request end processor, like the task switch variant
 * but with a join config and an attached signal boundary config supplied by the caller. The
 * no-argument execute starts joining and, when the start joiner returns joined tasks, ends them
 * and starts the next tasks with their signal definitions. If that yields an auto task it is
 * resumed; in every other case the default end page is shown, never a custom template.
 */
package ch.veltavan.ivy.bpm.exec.restricted.task;

import ch.veltavan.ivy.bpm.engine.restricted.RequestEndProcessor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IRequestEndExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

public class UserTaskEndRequestExecutor implements IRequestEndExecutor {

  @Inject
  private TaskSwitchStartJoiner startJoiner;
  @Inject
  private TaskSwitchEndJoiner endJoiner;
  @Inject
  private AutoTaskResumer autoTaskResumer;
  @Inject
  private PageRedirector redirector;
  @Inject
  private RequestEndProcessor requestEndProcessor;

  private ITaskSwitchElementExecutor.TaskSwitchExecutionContext context;
  private TaskConfig config;
  private TaskJoinConfig joinConfig;
  private AttachedSignalBoundaryEventConfig attachedSignalConfig;

  public void execute(ITaskSwitchElementExecutor.TaskSwitchExecutionContext executionContext, TaskConfig executionConfig, TaskJoinConfig executionJoinConfig, AttachedSignalBoundaryEventConfig attachedSignalBoundaryEventConfig) {
    this.context = executionContext;
    this.config = executionConfig;
    this.joinConfig = executionJoinConfig;
    this.attachedSignalConfig = attachedSignalBoundaryEventConfig;
    
    requestEndProcessor.addRequestEndExecutor(this, RequestEndProcessor.Priority.TASK_SWITCH);
  }

  /**
   * Queues a rejoin of a single task at the same priority; a null boundary config starts no
   * signals.
   */
  public void executeRejoin(ITask task, TaskJoinConfig joinCnfg, AttachedSignalBoundaryEventConfig boundaryConfig) {
    TaskRejoiner taskRejoiner = new TaskRejoiner(task, joinCnfg, boundaryConfig);
    requestEndProcessor.addRequestEndExecutor(taskRejoiner, RequestEndProcessor.Priority.TASK_SWITCH);
  }

  @Override
  public void execute() {
    List<ITask> joinTasks = startJoiner.startTaskJoining(context, config);
    boolean allTaskAreJoined = !joinTasks.isEmpty();
    boolean doRedirectToEndPage = true;
    if (allTaskAreJoined) {
      // Passing the signal config lets attached boundary signal codes be evaluated against the
      // mapping result.
      ITask autoTask = endJoiner.endJoiningTaskAndStartNewTask(joinTasks, joinConfig, attachedSignalConfig);
      if (autoTask != null) {
        autoTaskResumer.handleAutoTaskRequest(autoTask);
        doRedirectToEndPage = false;
      }
    }
    if (doRedirectToEndPage) {
      redirector.redirectToDefaultEndPage();
    }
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

    @Override
    public void execute() {
      // Wraps the one task in an immutable list; unlike execute, the result is ignored, so no auto
      // task is resumed and no page is shown.
      endJoiner.endJoiningTaskAndStartNewTask(List.of(task), joinCnfg, boundaryConfig);
    }
  }
}
