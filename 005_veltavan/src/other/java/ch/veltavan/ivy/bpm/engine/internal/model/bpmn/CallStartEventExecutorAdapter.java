/*
 * Adapts a BPMN call start executor to the engine. execute consumes the call parameter stored on
 * the token, has the executor turn it into process data, and continues at the default flow output.
 * entry is refused because a call start is reached only through execute. A request-scoped bean
 * records that a start event ran in the current request, and debug variable evaluation reads the
 * call parameter without consuming it.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.debug.IProcessElementVariableEvaluator;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallStartEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

public class CallStartEventExecutorAdapter<C, E extends ICallStartEventExecutor<C>>
        extends ProcessElementExecutorAdapter<C, E>
        implements IProcessElementVariableEvaluator {

  CallStartEventExecutorAdapter(IBpmnElementMetaInfo<C, E> info) {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath processEntryPath,
          ExecutionContext executionContext) throws BpmError {
    //call starts cannot be entered directly
    throw new UnsupportedOperationException("Call starts do not implement entry");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput in, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError {
    // The flag is set before the executor runs, so it stays set even if creating the process data
    // throws.
    getCurrentProcessRequestBean().setStartEventExecutedInThisRequest();

    // Reading also resets the parameter on the token. evaluateVariables uses the non-resetting
    // getter instead, so inspecting variables does not use up the input for the real execution.
    Object inputData = processToken.getAndResetCallParameter();
    ICallStartEventExecutor<C> executor= getBpmnExecutor();
    Object returnedProcessData = executor.createProcessData(info.getConfig(), inputData, BpmnExecutionContext.of(in));
    // The executor's result replaces the token's process data before the flow continues.
    processToken.setProcessData(returnedProcessData);

    //In BPMN the call start always calls the start flow path.
    return ExecutionResult.proceedAtDefaultFlowOutput(in.getProcessElement(), processToken);
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath,
          ProcessElementInput in, ProcessToken processToken) {
    Object input = processToken.getCallParameter();
    ICallStartEventExecutor<C> executor= getBpmnExecutor();
    return executor.evaluateVariables(info.getConfig(), input, BpmnExecutionContext.of(in));
  }

  /**
   * The bean is request scoped, so each request gets its own instance and the flag does not carry
   * over between requests.
   */
  public static ProcessRequestBean getCurrentProcessRequestBean() {
    return DiCore.getGlobalInjector().getInstance(ProcessRequestBean.class);
  }

  @IvyRequestScoped
  public static class ProcessRequestBean {
    /**
     * Starts false. Only setStartEventExecutedInThisRequest changes it, and nothing here sets it
     * back.
     */
    private boolean startEventExecutedInThisRequest;

    public boolean wasStartEventExecutedInThisRequest() {
      return startEventExecutedInThisRequest;
    }

    public void setStartEventExecutedInThisRequest() {
      this.startEventExecutedInThisRequest = true;
    }
  }
}
