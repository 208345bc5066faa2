/*
 * Lets programs run IvyScript scripts, expressions and macros against a set of named variables.
 * variable never changes the current instance; it returns a new service holding a copied map plus
 * the new entry, so earlier instances and any context sharing them keep their variables. Each call
 * fetches a BpmIvyScriptExecutor from the provider, passes it the code and the variables, and runs
 * it.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptResult;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.program.script.ScriptingService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ScriptingServiceImpl implements ScriptingService {

  private final Provider<BpmIvyScriptExecutor> executor;
  private final Map<String, Object> variables;

  @Inject
  public ScriptingServiceImpl(Provider<BpmIvyScriptExecutor> scripting) {
    // Starts with an empty map that belongs to this service alone.
    this(scripting, new HashMap<>());
  }

  /**
   * Keeps the given map itself, not a copy.
   */
  public ScriptingServiceImpl(Provider<BpmIvyScriptExecutor> executor, Map<String, Object> variables) {
    this.executor = executor;
    this.variables = variables;
  }

  @Override
  public ScriptingService variable(String name, Object value) {
    API.checkParameterNotBlank(name, "name");
    // Copying before put leaves this instance unchanged. For example,
    // s.variable("a",1).variable("b",2) yields a service holding both variables while s still
    // holds none. Reusing a name replaces its value in the copy.
    Map<String, Object> vars = new HashMap<>(variables);
    vars.put(name, value);
    return new ScriptingServiceImpl(executor, vars);
  }

  @Override
  public void executeScript(String code) {
    executor()
      .forScript(new IvyScriptCode(code))
      .withValuesForVariables(variables)
      .execute();
  }

  @Override
  public <T> Optional<T> executeExpression(String expression, Class<T> returnType) {
    BpmIvyScriptResult result = executor()
      .forScript(new IvyScriptCode(expression))
      .withValuesForVariables(variables)
      .execute();
    // A null result becomes an empty Optional.
    return Optional.ofNullable(result.getResultAs(returnType));
  }

  @Override
  public String expandMacro(String template) {
    // Null or blank templates are returned unchanged without running the script engine; for
    // example, "  " comes back as "  ".
    if (template == null || template.isBlank()) {
      return template;
    }
    // The template is wrapped as a macro expression and turned into script code before execution.
    var script = new IvyScriptCodeBuilder().append(new MacroExpression(template)).toScript();
    return executor().forMacro(script)
      .withValuesForVariables(variables)
      .execute()
      .getResultAs(String.class);
  }

  private BpmIvyScriptExecutor executor() {
    // get is called anew on each use, so every execution takes whatever executor the provider
    // supplies at that moment.
    return executor.get();
  }
}
