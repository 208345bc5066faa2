package ch.veltavan.ivy.bpm.engine.restricted.script.debug;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;

import java.util.List;

/**
 * Tests breakpoint conditions against declared variables. The variables come from
 * getContextVariables for the element about to execute.
 */
public interface IScriptEvaluator
{
  /**
   * Evaluates a boolean condition in a given context
   * @param contextVariables context variables (declared variables)
   * @param conditionSource condition script
   * @return condition evaluation
   */
  public boolean evaluateCondition(List<Variable> contextVariables, String conditionSource);
  
  /**
   * Retrieves the context variables (all declared variables)
   * for a given element before execution
   * @param breakpointEvent pre-execution event
   * @return list of context variables
   */
  public List<Variable> getContextVariables(PreElementExecutionEvent breakpointEvent);
}
