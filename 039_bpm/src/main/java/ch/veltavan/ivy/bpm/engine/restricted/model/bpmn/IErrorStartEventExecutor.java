/*
 * Executor with two paths: handleError gets an ErrorContext holding config, input data and the
 * BpmError and returns data, while handleExpiry returns ResumeData. Each path has an evaluate
 * method that returns debug Variables.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.List;

public interface IErrorStartEventExecutor<C> extends IBpmnElementExecutor<C>
{
  /**
   * Immutable bundle passed to both handleError and evaluateErrorVariables, so they see the same
   * config, input and error.
   */
  class ErrorContext<C>
  {
    private final C config;
    private final Object in;
    private final BpmError error;
    private final IBpmnExecutionContext context;

    public ErrorContext(C config, Object in, BpmError error, IBpmnExecutionContext context)
    {
      this.config = config;
      this.in = in;
      this.context = context;
      this.error = error;
    }

    public C getConfig()
    {
      return config;
    }

    public Object getIn()
    {
      return in;
    }
    
    public BpmError getError()
    {
      return error;
    }

    public IBpmnExecutionContext getContext()
    {
      return context;
    }
  }

  ResumeData handleExpiry(C element, IBpmnExecutionContext context) throws BpmError;

  Object handleError(ErrorContext<C> ctx) throws BpmError;

  List<Variable> evaluateExpiryVariables(C element);

  List<Variable> evaluateErrorVariables(ErrorContext<C> ctx);

}
