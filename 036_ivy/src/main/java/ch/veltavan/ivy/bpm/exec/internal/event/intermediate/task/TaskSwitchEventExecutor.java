/*
 * Runs task switch events by delegating to shared task helpers: execution and rejoining go to
 * TaskSwitchEndRequestExecutor with the context and config, and resuming goes to
 * SingleTaskResumer.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.task.SingleTaskResumer;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskSwitchEndRequestExecutor;

import jakarta.inject.Inject;

public class TaskSwitchEventExecutor implements ITaskSwitchElementExecutor<TaskConfig> {

  @Inject
  private TaskSwitchEndRequestExecutor taskSwitchEndRequestExecutor;

  @Inject
  private SingleTaskResumer resumer;

  @Override
  public void execute(TaskSwitchExecutionContext context, TaskConfig config) {
    taskSwitchEndRequestExecutor.execute(context, config);
  }

  @Override
  public ResumeData resumeTask(TaskConfig config, String taksIvp, IBpmnExecutionContext context) {
    // Only the taksIvp string reaches the resumer; config and context are not passed on.
    return resumer.resumeTask(taksIvp);
  }

  @Override
  public void rejoinTask(TaskConfig config, IBpmnExecutionContext context) {
    // Rejoining uses the same end request executor as execute, through its executeRejoin entry
    // point.
    taskSwitchEndRequestExecutor.executeRejoin(context, config);
  }
}
