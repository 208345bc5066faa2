/*
 * Decides, for one pre-execution event, whether a breakpoint hits, and collects the variables to
 * show when it does. Conditions and variable lists are both evaluated against the event's process
 * element, its executed input and its token. Conditions are handed to the injected script
 * evaluator.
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

public class DebugContext {

  private final List<IProcessBreakpoint> breakpoints;
  private final PreElementExecutionEvent event;
  private final IScriptEvaluator scriptEvaluator;

  public DebugContext(List<IProcessBreakpoint> breakpoints, PreElementExecutionEvent event) {
    this.breakpoints = breakpoints;
    this.event = event;
    this.scriptEvaluator = DiCore.getGlobalInjector().getInstance(IScriptEvaluator.class);
  }
  
  public Optional<IProcessBreakpoint> getBreakingBreakpoint() {
    // The stream is lazy: breakpoints are tested in list order and testing stops at the first one
    // that breaks. The Optional is empty if none does.
    return breakpoints.stream().filter(this::isBreaking).findFirst();
  }

  public IProcessElement getProcessElement() {
    return event.getProcessElement();
  }

  public List<Variable> evaluateContextVariables() {
    List<Variable> processElementVariables = evaluateProcessElementVariables();
    List<Variable> contextVariables = scriptEvaluator.getContextVariables(event);
    return merge(processElementVariables, contextVariables);
  }

  private List<Variable> merge(List<Variable> processElementVariables, List<Variable> contextVariables) {
    // Context variables are added first, so when two variables are equal the context variable
    // keeps its place and the element's one is dropped. Otherwise the order follows insertion.
    Set<Variable> variables = new LinkedHashSet<>(processElementVariables.size() + contextVariables.size());
    variables.addAll(contextVariables);
    variables.addAll(processElementVariables);
    // The returned list is a copy and cannot be modified.
    return Collections.unmodifiableList(new ArrayList<>(variables));
  }

  private List<Variable> evaluateProcessElementVariables() {
    ProcessElement processElement = (ProcessElement)event.getProcessElement();
    ProcessElementInput input = null;
    // Without an input name, the element evaluates its variables with a null input.
    if (event.getInputName() != null) {
      input = processElement.getInput(event.getInputName());
    }
    return processElement.evaluateVariables(event.getProcessEntryPath(), input, (ProcessToken)event.getProcessToken());
  }

  private boolean isBreaking(IProcessBreakpoint breakpoint) {
    // isActive is checked first, so inactive breakpoints never evaluate their condition.
    if (breakpoint.isActive() && evaluateCondition(breakpoint.getCondition())) {
      return true;
    }
    return false;
  }

  private boolean evaluateCondition(String condition) {
    // Variables are evaluated again for each breakpoint tested; they are not cached.
    List<Variable> processElementVariables = evaluateProcessElementVariables();
    return scriptEvaluator.evaluateCondition(processElementVariables, condition);
  }
  
}
