/*
 * Runs case-map scripts by handing the script text and a VariableProvider to a
 * CaseMapIvyScriptExecutor. The static helper evaluates a stage process's precondition. forScript
 * must be called before execute, because the inner executor is built from the current script
 * field.
 */
package ch.veltavan.ivy.casemap.runtime.internal.scripting;

import ch.veltavan.ivy.casemap.configuration.restricted.model.StageProcessModel;
import ch.veltavan.ivy.casemap.runtime.internal.handler.CaseMapException;
import ch.veltavan.ivy.casemap.runtime.internal.scripting.ivy.CaseMapIvyScriptExecutor;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

public class CaseMapScriptExecutor
{
  private final VariableProvider variableProvider;
  private String script;

  public static boolean isPreConditionTrue(ICaseMap caseMap, VariableProvider variables, StageProcessModel process)
  {
    IvyScriptExpression preConditionScript = process.getPreCondition().getScript();
    // An empty precondition counts as met, so no script runs at all.
    if (preConditionScript.isEmpty())
    {
      return true;
    }

    try
    {
      return new CaseMapScriptExecutor(variables).forScript(preConditionScript.getRawExpression()).execute().isTrue();
    }

    catch(Exception ex)
    {
      // Any exception from building or running the script is rethrown as a CaseMapException
      // carrying the process id and name as message arguments.
      throw new CaseMapException("Failed while executing precondition script on process ''{0}'' ({1})", caseMap, ex, process.getId(), process.getName());
    }
  }

  public CaseMapScriptExecutor(VariableProvider variableProvider)
  {
    this.variableProvider = variableProvider;
  }

  public CaseMapScriptExecutor forScript(String script)
  {
    this.script = script;
    return this;
  }

  public ScriptResult execute()
  {
    return getExecutor().execute();
  }

  /**
   * A new Ivy executor is built on every execute call, so the variables are declared again each
   * time.
   */
  private ScriptExecutor getExecutor()
  {
    return new CaseMapIvyScriptExecutor(variableProvider).forScript(script);
  }

}
