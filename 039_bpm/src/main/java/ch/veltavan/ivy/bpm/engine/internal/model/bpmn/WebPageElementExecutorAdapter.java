/*
 * Connects the engine's element execution to the IWebPageElementExecutor given by the meta info.
 * execute runs the page for an arriving token and returns an empty result, choosing no output.
 * entry handles a request that arrives on one of the element's entry paths. The executor decides
 * from the path's entry name whether that request re-executes the page or resumes it. Only the
 * resume branch continues the process: it builds the token from the executor's ResumeData and goes
 * on at the flow output that ResumeData names.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IWebPageElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

class WebPageElementExecutorAdapter<C, E extends IWebPageElementExecutor<C>> extends ProcessElementExecutorAdapter<C, E>
{
  WebPageElementExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input,
          ProcessToken processToken,
          ExecutionContext executionContext)
          throws BpmError
  {
    // The token's call stack is converted into the workflow form through the call service, because
    // the executor context takes an ICallStack.
    ICallStack callStack = executionContext.getCallService().toWorkflowCallStack(processToken.getCallStack());
    IWebPageElementExecutor.WebPageExecutionContext<C> context = new IWebPageElementExecutor.WebPageExecutionContext<>(info.getConfig(),
            input.getName(), processToken.getProcessData(), callStack, BpmnExecutionContext.of(input));
    getBpmnExecutor().execute(context);
    // Unlike resume below, no output is chosen here, so the process is not advanced to a next
    // element from this call.
    return ExecutionResult.empty();
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    // The entry name of the path is the link value the executor checks; it decides between
    // re-executing and resuming.
    String linkIvp = entryPath.getEntryName();
    // A re-execute request returns an empty result just like execute, whereas resume hands back a
    // token and an output to continue at.
    if (getBpmnExecutor().isReExecuteRequest(linkIvp))
    {
      return reExecute(processElement, linkIvp);
    }
    return resume(processElement, executionContext, linkIvp);
  }

  private ExecutionResult reExecute(ProcessElement processElement, String linkIvp) throws BpmError
  {
    getBpmnExecutor().reExecute(info.getConfig(), linkIvp, BpmnExecutionContext.of(processElement));
    return ExecutionResult.empty();
  }

  private ExecutionResult resume(ProcessElement processElement, ExecutionContext executionContext, String linkIvp)
  {
    ResumeData resumeData = getBpmnExecutor().resume(info.getConfig(), linkIvp, BpmnExecutionContext.of(processElement));
    // The ResumeData supplies the token to continue with, built for the current execution context.
    ProcessToken out = resumeData.getProcessTokenFor(executionContext);
    OutputName outputName = resumeData.getOutputName();
    // The output name from the executor is looked up among the element's own flow outputs, so it
    // has to match one of the names given when the element was created.
    ProcessElementOutput taskOutput = processElement.getFlowOutputs().get(outputName);
    return ExecutionResult.proceedAtOutput(taskOutput, out);
  }
}
