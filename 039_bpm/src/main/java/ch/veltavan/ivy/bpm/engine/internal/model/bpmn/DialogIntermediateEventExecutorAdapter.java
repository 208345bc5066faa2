/*
 * Runs a dialog intermediate event in two phases. `execute` gives the executor a context of
 * config, process data, workflow call stack and input, then returns an empty result so the token
 * waits here. `entry` later accepts only the "resume.ivp" entry name. It fetches resume data from
 * the executor, turns it into a token for the current execution context and continues at the
 * default flow output.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

public class DialogIntermediateEventExecutorAdapter<C, //
                                                    E extends IDialogIntermediateEventExecutor<C>>
                                                   extends
                                                   ProcessElementExecutorAdapter<C, E> {

  public DialogIntermediateEventExecutorAdapter(IBpmnElementMetaInfo<C, E> metaInfo) {

    super(metaInfo);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError
  {
    ICallStack workFlowCallStack =
        executionContext.getCallService().toWorkflowCallStack(processToken.getCallStack());
    IDialogIntermediateEventExecutor.DialogIntermediateEventContext<C> context = new IDialogIntermediateEventExecutor.DialogIntermediateEventContext<>(getConfig(),
            processToken.getProcessData(), workFlowCallStack, BpmnExecutionContext.of(input));
    getBpmnExecutor().execute(context);
    // The empty result keeps the token from moving on. The flow continues only when `entry` is
    // called with the resume path.
    return ExecutionResult.empty();
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext) throws BpmError
  {
    // Any other entry name throws `IllegalArgumentException`. The name must match the segment
    // built in `DialogIntermediateEvent`, and a null `entryPath` fails with
    // `NullPointerException`.
    if (!"resume.ivp".equals(entryPath.getEntryName()))
    {
      throw new IllegalArgumentException("Unknown entryPath "+entryPath);
    }

    ResumeData resumeData = getBpmnExecutor().resume();
    // The resumed token comes from the executor's resume data, not from the token that entered
    // `execute`.
    ProcessToken processToken = resumeData.getProcessTokenFor(executionContext);
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, processToken);
  }

}
