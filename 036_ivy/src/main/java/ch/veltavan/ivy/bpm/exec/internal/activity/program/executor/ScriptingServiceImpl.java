/*
 * Scripting service for program executions that keeps a map of named variables and runs IvyScript
 * code, expressions and macros with those variables bound. Adding a variable returns a new service
 * and leaves the current one as it was.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptResult;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.program.script.ScriptingService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

class ScriptingServiceImpl implements ScriptingService
{

  private final Provider<BpmIvyScriptExecutor> executor;
  private final Map<String, Object> variables;

  @Inject
  public ScriptingServiceImpl(Provider<BpmIvyScriptExecutor> scripting)
  {
    // The injected instance starts with no variables.
    this(scripting, new HashMap<>());
  }

  ScriptingServiceImpl(Provider<BpmIvyScriptExecutor> executor, Map<String, Object> variables)
  {
    this.executor = executor;
    this.variables = variables;
  }

  public ScriptingService variable(String name, Object value)
  {
    API.checkParameterNotBlank(name, "name");
    // The map is copied before the put, so this service is unchanged; a repeated name replaces the
    // earlier value in the new service only.
    Map<String, Object> vars = new HashMap<>(variables);
    vars.put(name, value);
    return new ScriptingServiceImpl(executor, vars);
  }

  public void executeScript(String code)
  {
    // The script result is discarded.
    executor().forScript(new IvyScriptCode(code)).withValuesForVariables(variables).execute();
  }

  public <T> Optional<T> executeExpression(String expression, Class<T> returnType)
  {
    BpmIvyScriptResult result = executor().forScript(new IvyScriptCode(expression)).withValuesForVariables(variables).execute();
    // A null result becomes an empty Optional.
    return Optional.ofNullable(result.getResultAs(returnType));
  }

  public String expandMacro(String template)
  {
    if (template == null || template.isBlank())
    {
      // Null or blank templates are returned as they are, without running the executor.
      return template;
    }

    IvyScriptCode script = new IvyScriptCodeBuilder().append(new MacroExpression(template)).toScript();
    return executor().forMacro(script).withValuesForVariables(variables).execute().getResultAs(String.class);
  }

  private BpmIvyScriptExecutor executor()
  {
    // The provider is asked again on each script run.
    return executor.get();
  }
}
