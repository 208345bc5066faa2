/*
 * Runs a wait intermediate event as a task switch. execute and rejoinTask pass the event's task
 * config to the shared task-switch end-request executor. resumeTask resumes the waiting task from
 * its link, then runs the output mapping script to build the data the process continues with.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.wait;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.task.SingleTaskResumer;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskSwitchEndRequestExecutor;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

public class WaitEventExecutor implements ITaskSwitchElementExecutor<WaitEventConfig>
{
  @Inject
  private SingleTaskResumer resumer;
  @Inject
  private TaskSwitchEndRequestExecutor taskSwitchEndRequestExecutor;
  @Inject
  private ITask task;
  @Inject
  private BpmIvyScriptExecutor outputMappingExecutor;
  
  @Override
  public void execute(TaskSwitchExecutionContext context, WaitEventConfig config)
  {
    taskSwitchEndRequestExecutor.execute(context, config.taskConfig());
  }
  
  @Override
  public ResumeData resumeTask(WaitEventConfig config, String taskIvpLink, IBpmnExecutionContext context)
  {
    // The resumed data supplies the in value for the mapping, and its call stack and output name
    // are carried into the returned ResumeData unchanged.
    var resumeData = resumer.resumeTask(taskIvpLink);
    
    // The mapping script sees the resumed process data as in and the task's intermediate event
    // result object as result. Its out value becomes the new process data.
    Object output = outputMappingExecutor.forScript(config.outputMappingScript()) //
      .withValueForInVariable(resumeData.getProcessData()) //
      .withValueForResultVariable(task.getIntermediateEvent().getResultObject())
      .execute() //
      .getValueOfOutVariable();

    return new ResumeData(output, resumeData.getCallStack(), resumeData.getOutputName());
  }

  @Override
  public void rejoinTask(WaitEventConfig config, IBpmnExecutionContext context)
  {
    taskSwitchEndRequestExecutor.executeRejoin(context, config.taskConfig());
  }
}
