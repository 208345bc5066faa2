/*
 * Pairs one pre-execution event with the breakpoints registered on its element, to decide whether
 * execution should stop there and to collect variables for display. getBreakingBreakpoint checks
 * the breakpoints in list order and returns the first one that is active and whose condition the
 * script evaluator accepts against the element's variables. evaluateContextVariables merges the
 * element's own variables with the evaluator's context variables for the same event. The script
 * evaluator is taken from the global injector once, at construction.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessBreakpoint;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptEvaluator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DebugContext
{

  private final List<IProcessBreakpoint> breakpoints;
  private final PreElementExecutionEvent event;
  private final IScriptEvaluator scriptEvaluator;

  public DebugContext(List<IProcessBreakpoint> breakpoints, PreElementExecutionEvent event)
  {
    this.breakpoints = breakpoints;
    this.event = event;
    this.scriptEvaluator = DiCore.getGlobalInjector().getInstance(IScriptEvaluator.class);
  }

  /**
   * Returns empty when the list is empty or nothing matches; findFirst stops at the first match,
   * so conditions of later breakpoints are not evaluated.
   */
  public Optional<IProcessBreakpoint> getBreakingBreakpoint()
  {
    return breakpoints.stream()
            .filter(this::isBreaking)
            .findFirst();
  }

  public IProcessElement getProcessElement()
  {
    return event.getProcessElement();
  }

  public List<Variable> evaluateContextVariables()
  {
    List<Variable> processElementVariables = evaluateProcessElementVariables();
    List<Variable> contextVariables = scriptEvaluator.getContextVariables(event);
    return merge(processElementVariables, contextVariables);
  }

  private List<Variable> merge(List<Variable> processElementVariables, List<Variable> contextVariables)
  {
    // The LinkedHashSet keeps insertion order and drops duplicates by Variable equality, so
    // context variables come first and an element variable equal to one of them is not added
    // again.
    Set<Variable> variables = new LinkedHashSet<>(processElementVariables.size() + contextVariables.size());
    variables.addAll(contextVariables);
    variables.addAll(processElementVariables);
    return Collections.unmodifiableList(new ArrayList<>(variables));
  }

  private List<Variable> evaluateProcessElementVariables()
  {
    // The cast requires the internal ProcessElement implementation; any other IProcessElement
    // fails with ClassCastException.
    ProcessElement processElement = (ProcessElement) event.getProcessElement();
    ProcessElementInput input = null;
    // Without an input name, a null input is passed on to evaluateVariables.
    if (event.getInputName() != null)
    {
      input = processElement.getInput(event.getInputName());
    }
    return processElement.evaluateVariables(event.getProcessEntryPath(), input,
            (ProcessToken) event.getProcessToken());
  }

  private boolean isBreaking(IProcessBreakpoint breakpoint)
  {
    if (!breakpoint.isActive())
    {
      return false;
    }
    // Inactive breakpoints return before this point, so their conditions are never evaluated.
    if (evaluateCondition(breakpoint.getCondition()))
    {
      return true;
    }
    return false;
  }

  private boolean evaluateCondition(String condition)
  {
    // Variables are evaluated again for every condition checked, not cached across breakpoints.
    List<Variable> processElementVariables = evaluateProcessElementVariables();
    return scriptEvaluator.evaluateCondition(processElementVariables, condition);
  }

}
