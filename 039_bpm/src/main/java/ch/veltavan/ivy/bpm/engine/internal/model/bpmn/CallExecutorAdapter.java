/*
 * Executes a call activity, which hands the token to another process and takes it back afterwards.
 * On the flow input the element executor builds a ProcessCall. An empty call goes straight to the
 * default output, and a mock call feeds its mock result to callExit at once. A real call pushes a
 * stack frame holding this element, the callee start element and the process data the ProcessCall
 * supplies, then proceeds at the call target. When the token returns on the call input, the frame
 * is popped and callExit merges the callee result with the frame's data. On the error input, or
 * when callExit throws, the frame's data is put back on the token before the error propagates.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ICallService;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessCallTarget;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.debug.IProcessElementVariableEvaluator;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointType;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallProcessElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCall;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.Collections;
import java.util.List;

class CallExecutorAdapter<C, E extends ICallProcessElementExecutor<C>>
        extends ProcessElementExecutorAdapter<C, E>
        implements IProcessElementVariableEvaluator
{
  CallExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    // Call activities are only reached through their inputs; entry always throws.
    throw new UnsupportedOperationException("Call process elements do not implement entry");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken, ExecutionContext executionContext) throws BpmError
  {
    ICallProcessElementExecutor<C> bpmnExecutor = getBpmnExecutor();

    if (input.getType() == ConnectorPointType.FLOW)
    {
      return callEntry(input.getProcessElement(), processToken, bpmnExecutor, executionContext.getCallService());
    }
    else if (input.getType() == ConnectorPointType.CALL)
    {
      return callExit(input.getProcessElement(), processToken, bpmnExecutor);
    }
    else if (input.getType() == ConnectorPointType.ERROR)
    {
      // The frame pushed by callEntry is removed before rethrowing, so the token's stack is back
      // at the caller's depth and the frame's data becomes the token's data.
      cleanUpCallStackAfterError(processToken);
      // Rethrows the error carried by the token, so this branch never returns a result.
      throw processToken.getError();
    }
    else
    {
      // Only FLOW, CALL and ERROR inputs are accepted; any other type is rejected.
      throw new IllegalArgumentException("Parameter input with type " + input.getType() + " not allowed");
    }
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath, ProcessElementInput input, ProcessToken processToken)
  {
    if (input.getType() == ConnectorPointType.FLOW)
    {
      return getBpmnExecutor().evaluateCallEntryVariables(info.getConfig(),
              processToken.getProcessData(),
              BpmnExecutionContext.of(input.getProcessElement()));
    }
    else if (input.getType() == ConnectorPointType.CALL)
    {
      Object result = processToken.getCallResult();
      // Peeks rather than pops, so evaluating variables leaves the call stack as callExit expects
      // to find it.
      Object in = processToken.getCallStack().peek().getProcessData();
      return getBpmnExecutor().evaluateCallExitVariables(info.getConfig(),
              in,
              result,
              BpmnExecutionContext.of(input.getProcessElement()));
    }
    // Error inputs and any other type show no variables.
    return Collections.emptyList();
  }

  private ExecutionResult callEntry(ProcessElement processElement,
          ProcessToken processToken,
          ICallProcessElementExecutor<C> bpmnExecutor,
          ICallService callService)
  {
    Object processData = processToken.getProcessData();
    ProcessCall processCall = bpmnExecutor.callEntry(info.getConfig(), processData, BpmnExecutionContext.of(processElement));
    // An empty call skips the callee; the token goes on with its data unchanged and no parameter
    // set.
    if (processCall.isEmpty())
    {
      return ExecutionResult.proceedAtDefaultFlowOutput(processElement, processToken);
    }
    // Set before the mock check, so the parameter stays on the token even for mocked calls;
    // CallStartEventExecutorAdapter reads and resets it when the callee starts.
    processToken.setCallParameter(processCall.getParameter());
    if (processCall.isMock())
    {
      return mock(processCall, processElement, processToken, bpmnExecutor);
    }
    ProcessCallTarget callTarget = callService.getProcessCallTarget(processCall.getCallTarget());
    // The frame keeps this element for the return and the callee start element so
    // CallEndEventExecutorAdapter can read its config.
    processToken.getCallStack().push(new StackFrame(processElement, callTarget.getCallStartInput().getProcessElement(), processCall.getProcessData()));
    return ExecutionResult.proceedAtCallTarget(callTarget, processToken);
  }

  private ExecutionResult callExit(ProcessElement processElement, ProcessToken processToken, ICallProcessElementExecutor<C> bpmnExecutor)
  {
    // Popping first puts the stack back at the caller's depth even if callExit throws below.
    StackFrame stackFrame = processToken.getCallStack().pop();
    Object result = processToken.getAndResetCallResult();
    try
    {
      Object out = bpmnExecutor.callExit(info.getConfig(), stackFrame.getProcessData(), result, BpmnExecutionContext.of(processElement));
      processToken.setProcessData(out);
      return ExecutionResult.proceedAtDefaultFlowOutput(processElement, processToken);
    }
    catch (RuntimeException ex)
    {
      // On failure the token gets the frame's data before the exception propagates, so the caller
      // sees that data instead of the callee's.
      setCorrectInObjectAfterError(processToken, stackFrame);
      throw ex;
    }
  }

  private ExecutionResult mock(ProcessCall processCall, ProcessElement processElement,
          ProcessToken processToken,
          ICallProcessElementExecutor<C> bpmnExecutor)
  {
    // A mock never enters a callee or pushes a frame: its result is merged with the current
    // process data as if the call had returned.
    Object processData = bpmnExecutor.callExit(info.getConfig(),
            processToken.getProcessData(),
            processCall.getMockResult(),
            BpmnExecutionContext.of(processElement));
    processToken.setProcessData(processData);
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, processToken);
  }

  private static void cleanUpCallStackAfterError(ProcessToken processToken)
  {
    StackFrame frame = processToken.getCallStack().pop();
    setCorrectInObjectAfterError(processToken, frame);
  }

  //notify correct process data to the caller after error of a called process
  private static void setCorrectInObjectAfterError(ProcessToken processToken, StackFrame frame)
  {
    Object in = frame.getProcessData();
    processToken.setProcessData(in);
  }
}
