/*
 * Adapts an end event executor to the engine. execute turns the token's call stack into a workflow
 * call stack and passes the config, the process data and an EndEventContext holding the element
 * and that stack to the executor. It then returns an empty result. entry is refused, because a
 * simple end event has no process entry point.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

class EndEventExecutorAdapter<C, E extends IEndEventExecutor<C>> extends ProcessElementExecutorAdapter<C, E>
{
  EndEventExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in,
          ExecutionContext executionContext) throws BpmError
  {
    // The token's engine call stack is converted by the execution context's call service, so the
    // executor gets the workflow form of the stack.
    var callStack = executionContext.getCallService().toWorkflowCallStack(in.getCallStack());
    E executor = getBpmnExecutor();
    executor.execute(info.getConfig(),
            in.getProcessData(),
            EndEventContext.of(input.getProcessElement(), callStack));
    // Unlike the gateway adapters, no output is named here; the executor call is the only work
    // done for the token.
    return ExecutionResult.empty();
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement,
          ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    // Every call throws, so this element can only be reached through a flow input and execute.
    throw new UnsupportedOperationException("Simple end events do not have process entry points");
  }

  /**
   * Immutable value passed to the end executor. Because the constructor is private, it can only be
   * built through of.
   */
  public static class EndEventContext implements IEndEventExecutor.IEndEventContext
  {
    private final IProcessElement processElement;
    private final ICallStack callStack;

    private EndEventContext(IProcessElement processElement, ICallStack callStack)
    {
      this.processElement = processElement;
      this.callStack = callStack;
    }

    @Override
    public IProcessElement getProcessElement()
    {
      return processElement;
    }

    @Override
    public ICallStack getCallStack()
    {
      return callStack;
    }

    public static EndEventContext of(IProcessElement processElement, ICallStack callStack)
    {
      return new EndEventContext(processElement, callStack);
    }

    @Override
    public String toString()
    {
      // Shows only the element in square brackets and leaves out the call stack.
      return "["+processElement.toString()+"]";
    }
  }
}
