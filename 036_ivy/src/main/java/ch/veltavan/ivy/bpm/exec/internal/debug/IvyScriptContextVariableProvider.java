/*
 * Reads every variable of a script context into a fresh list of name and value pairs, for display
 * in the debugger.
 */
package ch.veltavan.ivy.bpm.exec.internal.debug;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;

import java.util.ArrayList;
import java.util.List;

public class IvyScriptContextVariableProvider {

  private final IIvyScriptContext context;

  public IvyScriptContextVariableProvider(IIvyScriptContext context) {
    this.context = context;
  }

  public List<Variable> getVariables() {
    List<Variable> variables = new ArrayList<>();
    // A new list is built on each call, with one entry per name the context reports and in the
    // context's order. Values come from getObjectOrNull, so a missing value shows up as null.
    for (String name : context.getVariableNames()) {
      variables.add(new Variable(name, context.getObjectOrNull(name)));
    }
    return variables;
  }

}
