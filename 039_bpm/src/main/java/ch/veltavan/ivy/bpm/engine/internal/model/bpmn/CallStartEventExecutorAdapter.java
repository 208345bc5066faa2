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
        implements IProcessElementVariableEvaluator
{
  CallStartEventExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    throw new UnsupportedOperationException("Call starts do not implement entry");
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken in, ExecutionContext executionContext) throws BpmError
  {
    // Set before anything else, so that the CallEndEventExecutorAdapter in the same request finds
    // the flag. Without it, the end treats the call as interrupted.
    getCurrentProcessRequestBean().setStartEventExecutedInThisRequest();
    // The parameter is read and reset so a later call on the same token cannot reuse it.
    // evaluateVariables only reads it, so evaluating variables does not consume it.
    Object parameter = in.getAndResetCallParameter();
    ICallStartEventExecutor<C> executor = getBpmnExecutor();
    Object processData = executor.createProcessData(info.getConfig(), parameter, BpmnExecutionContext.of(input));
    in.setProcessData(processData);
    return ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), in);
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath, ProcessElementInput input, ProcessToken in)
  {
    Object parameter = in.getCallParameter();
    ICallStartEventExecutor<C> executor = getBpmnExecutor();
    return executor.evaluateVariables(info.getConfig(), parameter, BpmnExecutionContext.of(input));
  }

  /**
   * Access to the current ProcessRequestBean.
   * The same {@link ProcessRequestBean} is seen by the {@link CallEndEventExecutorAdapter}
   * @return the request scoped bean of the current request
   */
  public static ProcessRequestBean getCurrentProcessRequestBean()
  {
    // Looked up on every call. The bean is request scoped, so its flag starts out false in each
    // request.
    return DiCore.getGlobalInjector().getInstance(ProcessRequestBean.class);
  }

  /**
   * A Request scoped bean to store some information, it's only valid within the current request.
   */
  @IvyRequestScoped
  public static class ProcessRequestBean
  {
    /**
     * Defaults to false and is only ever set to true.
     */
    private boolean startEventExecutedInThisRequest;

    /**
     * @return true if a called process was started in the current request.
     */
    public boolean wasStartEventExecutedInThisRequest()
    {
      return startEventExecutedInThisRequest;
    }

    /**
     * Remember that the called process was started in the current request.
     */
    public void setStartEventExecutedInThisRequest()
    {
      this.startEventExecutedInThisRequest = true;
    }
  }
}
