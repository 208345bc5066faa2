/*
 * Handles the wait phase of a call-and-wait element. execute turns a successful bean result into a
 * waiting task, carrying the returned process data and binding the returned event identifier for
 * the task script. resumeWaitTask resumes that task from its ivp link and runs the output mapping.
 * rejoinWaitTask ends the injected task and starts a new one with the element's task config.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallAndWaitIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.task.SingleTaskResumer;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskJoinConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskSwitchEndJoiner;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskSwitchEndRequestExecutor;
import ch.veltavan.ivy.process.extension.UserAsynchronousProcessExtensionResult;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Arrays;

import javax.inject.Inject;

class WaitTaskExecutor
{
  @Inject
  private SingleTaskResumer resumer;
  @Inject
  private TaskSwitchEndJoiner joiner;
  @Inject
  private TaskSwitchEndRequestExecutor taskSwitchEndRequestExecutor;
  @Inject
  private BpmIvyScriptExecutor outputMappingExecutor;
  @Inject
  private ITask task;

  void execute(ICallAndWaitIntermediateEventExecutor.CallAndWaitExecutionContext<UserAsynchronousProcessExtensionResult> context, CallAndWaitEventConfig config)
  {
    // Any unsuccessful call result is rejected with a system error and no task is created; the
    // message names the ignore-exception option as the cause.
    if (!context.getBackgroundOperationResult().isSuccessful())
    {
      throw BpmSystemErrorBuilder
              .create()
              .withMessage("\">> Ignore Exception\" is not a valid option for CallAndWait process element")
              .build();
    }
    
    ITaskSwitchElementExecutor.TaskSwitchExecutionContext taskContext = new ITaskSwitchElementExecutor.TaskSwitchExecutionContext(
            InputName.FLOW_DEFAULT, 
            context.getBackgroundOperationResult().getResult().getProcessData(), 
            context.getCallStack(), 
            context.getBpmnContext());
    
    // The return value is not used, so the binding is kept by the executor itself. It has to be
    // set before execute runs the task script that reads eventIdentifier.
    taskSwitchEndRequestExecutor
      .withValueForVariable(
              context.getBackgroundOperationResult().getResult().getEventIdentifier(),
              CallAndWaitEventFactory.EVENT_IDENTIFIER.getRawExpression());
    
    taskSwitchEndRequestExecutor
      .execute(taskContext, config.getTaskConfig());
  }

  ResumeData resumeWaitTask(CallAndWaitEventConfig config, String taskIvpLink)
  {
    ResumeData resumeData = resumer.resumeTask(taskIvpLink);

    // The output script sees in as the resumed process data and result as the intermediate event's
    // result object. Its out value becomes the data that leaves the element, while the call stack
    // and output name are carried over from the resume.
    Object output = outputMappingExecutor.forScript(config.getOutputMappingScript())
            .withValueForInVariable(resumeData.getProcessData())
            .withValueForResultVariable(task.getIntermediateEvent().getResultObject())
            .execute()
            .getValueOfOutVariable();

    return new ResumeData(output, resumeData.getCallStack(), resumeData.getOutputName());
  }

  void rejoinWaitTask(CallAndWaitEventConfig config, IBpmnExecutionContext context)
  {
    TaskJoinConfig joinConfig = new TaskJoinConfig(config.getTaskConfig(), context.getProcessElement());
    joiner.endJoiningTaskAndStartNewTask(Arrays.asList(task), joinConfig);
  }
}
