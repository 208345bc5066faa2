/*
 * Drives a BPMN task switch in two phases through its ITaskSwitchElementExecutor. A token arriving
 * at a flow input goes to execute, which checks where the element may run, hands input name,
 * process data, workflow call stack and BPMN context to the executor, then stops the token. A
 * later entry through a process entry path either rejoins, for names starting with "in", or
 * resumes the task and continues at the flow output named by the returned ResumeData.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.workflow.ICallStack;

import java.util.Iterator;

import org.apache.commons.lang3.Strings;

public class TaskSwitchElementExecutorAdapter<C, E extends ITaskSwitchElementExecutor<C>>
    extends ProcessElementExecutorAdapter<C, E>
{
  TaskSwitchElementExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  /**
   * Processes the entry operation on this element.
   * This handles both task switch and rejoins
   */
  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext) throws BpmError
  {
    String linkIvp = entryPath.getEntryName();
    // This is a case-sensitive prefix test: "in1" rejoins, while "In1" or "start" goes to
    // resumeTask, and a null name yields false and also resumes.
    boolean isRejoinLink = Strings.CS.startsWith(linkIvp, "in");
    if (isRejoinLink)
    {
      @SuppressWarnings("unchecked")
      var executor = (ITaskSwitchElementExecutor<C>) getBpmnExecutor();
      executor.rejoinTask(info.getConfig(), BpmnExecutionContext.of(processElement));
      return ExecutionResult.empty();
    }
    return resumeTask(processElement, executionContext, linkIvp);
  }

  private ExecutionResult resumeTask(ProcessElement processElement, ExecutionContext executionContext, String linkIvp)
  {
    ResumeData resumeData = null;
    try
    {
      @SuppressWarnings("unchecked")
      var executor = (ITaskSwitchElementExecutor<C>) getBpmnExecutor();
      resumeData = executor.resumeTask(
          info.getConfig(), linkIvp, BpmnExecutionContext.of(processElement));
    }
    catch (ResumeData.ResumeError error)
    {
      // ResumeError carries both the resume data and the cause, so the error handler receives a
      // token built from that data.
      return new BpmErrorHandler(processElement, error.resumeData.getProcessTokenFor(executionContext)).handleException(error.cause);
    }

    // With no ResumeData there is no token to build, so nothing proceeds.
    if (resumeData == null)
    {
      return ExecutionResult.empty();
    }

    var out = resumeData.getProcessTokenFor(executionContext);
    // The output is looked up by the name the ResumeData reports, among the outputs built from the
    // constructor's output names.
    var taskOutput = processElement.getFlowOutputs().get(resumeData.getOutputName());
    return ExecutionResult.proceedAtOutput(taskOutput, out);
  }

  /**
   * Performs the execution operation on this element. Entry to the task switch element.
   */
  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    ICallStack workFlowCallStack = executionContext.getCallService().toWorkflowCallStack(in.getCallStack());
    // The check runs before the executor is called, so an illegal placement throws
    // IllegalStateException before any executor work happens.
    checkIllegalTaskSwitchUsage(input.getProcessElement(), in.getCallStack());

    ITaskSwitchElementExecutor.TaskSwitchExecutionContext context = new ITaskSwitchElementExecutor.TaskSwitchExecutionContext(input.getName(),
            in.getProcessData(), workFlowCallStack, BpmnExecutionContext.of(input));

    @SuppressWarnings("unchecked")
    ITaskSwitchElementExecutor<C> executor = (ITaskSwitchElementExecutor<C>) getBpmnExecutor();
    // Nothing proceeds from execute; this element continues only through a later entry.
    executor.execute(context, info.getConfig());
    return ExecutionResult.empty();
  }

  /**
   * Each rule fails with IllegalStateException: the element's own process must not be a user
   * dialog kind, and every caller on the call stack must be neither a user dialog kind nor part of
   * another execution model. For example, an element in model 7 reached from a caller whose
   * process has model 9 fails with the required-project message, and an empty call stack leaves
   * only the first rule.
   */
  static void checkIllegalTaskSwitchUsage(ProcessElement processElement, CallStack callStack) throws IllegalStateException
  {
    long taskSwitchModelId = processElement.getProcess().getExecutionModel().getId();
    ProcessKind processKind = processElement.getProcess().getKind();
    if (isIllegalProcessKind(processKind))
    {
      throw new IllegalStateException(
          "TaskSwitch element (" + processElement.format().optionalNameAndId() + ") is not permitted inside a User Dialog process.");
    }
    Iterator<?> iterator = callStack.iterator();
    while (iterator.hasNext())
    {
      // The wildcard iterator yields Object, so each entry is cast to StackFrame to reach its
      // caller.
      StackFrame stackFrame = (StackFrame) iterator.next();
      var currentCaller = stackFrame.getCaller();
      ch.veltavan.ivy.bpm.engine.internal.model.Process process = currentCaller.getProcess();
      processKind = process.getKind();
      if (isIllegalProcessKind(processKind))
      {
        throw new IllegalStateException(
                "TaskSwitch element (" + processElement.format().optionalNameAndId() + ") is not permitted inside a sub process that was invoked from a User Dialog process.");
      }
      long callerModelId = process.getExecutionModel().getId();
      if (callerModelId != taskSwitchModelId)
      {
        throw new IllegalStateException(
                "TaskSwitch element (" + processElement.toString() + ") is not permitted inside a sub process of a required project.");
      }
    }
  }

  private static boolean isIllegalProcessKind(ProcessKind processKind)
  {
    return ProcessKind.getUserDialogKinds().contains(processKind);
  }


}
