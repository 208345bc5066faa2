/*
 * Adapts the Ivy script engine to the case-map ScriptExecutor contract. The constructor uses the
 * engine of the business case's project, or the installed test engine, and binds every name from
 * the VariableProvider. businessCase gets its value directly, while the other names are declared
 * with an Ivy type and resolved only when the script reads them. forScript then sets the code, and
 * execute wraps the engine result.
 */
package ch.veltavan.ivy.casemap.runtime.internal.scripting.ivy;

import ch.veltavan.ivy.casemap.runtime.internal.scripting.ScriptExecutor;
import ch.veltavan.ivy.casemap.runtime.internal.scripting.ScriptResult;
import ch.veltavan.ivy.casemap.runtime.internal.scripting.VariableProvider;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

public class CaseMapIvyScriptExecutor implements ScriptExecutor
{
  private IvyScriptExecutor executor;
  /**
   * Static and shared by all instances; once installed, it replaces the project engine for every
   * later executor until set again.
   */
  private static IIvyScriptEngine testEngine;

  public CaseMapIvyScriptExecutor(VariableProvider variableProvider)
  {
    IIvyScriptEngine scriptEngine = getScriptEngine(variableProvider.getBusinessCase());
    this.executor = new IvyScriptExecutor(scriptEngine);
    for (String variable : variableProvider.names())
    {
      if (VariableProvider.BUSINESS_CASE_VARIABLE_NAME.equals(variable))
      {
        // These calls return an IvyScriptExecutor that is stored in place of the old one, so each
        // step reassigns the field.
        this.executor = this.executor.withValueForVariable(variableProvider.getBusinessCase(), variable);
      }
      else
      {
        try
        {
          IIvyScriptContext context = this.executor.getContext();
          Class<?> javaType = variableProvider.typeOf(variable);
          // The provider's Java type is mapped to the engine's Ivy class so the script is checked
          // against the variable's type.
          context.declareVariable(variable, scriptEngine.getClassRepository().getIvyClassForType(javaType));
          // the value is only resolved when the script accesses the variable
          context.setActiveValueFactory(variable, type -> variableProvider.valueFor(variable));
        }
        catch (IvyScriptException ex)
        {
          // A declaration failure aborts construction as an unchecked exception, so no partly
          // bound executor is returned.
          throw new RuntimeException(ex);
        }
      }
    }
  }

  private static IIvyScriptEngine getScriptEngine(IBusinessCase businessCase)
  {
    if (testEngine != null)
    {
      return testEngine;
    }
    Project project = businessCase.getProcessModelVersion().project();
    return IProjectDataClassManager.of(project).getIvyScriptEngine();
  }

  public CaseMapIvyScriptExecutor forScript(String script)
  {
    this.executor = this.executor.forScript(new IvyScriptCode(script));
    return this;
  }

  @Override
  public ScriptResult execute()
  {
    return new Result(executor.execute());
  }

  /**
   * Thin wrapper that forwards each call to the engine result.
   */
  private static class Result implements ScriptResult
  {
    private final IvyScriptResult result;

    private Result(IvyScriptResult result)
    {
      this.result = result;
    }

    @Override
    public boolean isTrue()
    {
      return result.isTrue();
    }

    @Override
    public <T> T getResultAs(Class<T> resultType)
    {
      return this.result.getResultAs(resultType);
    }

    @Override
    public <T> T getValueOfVariableName(String variableName)
    {
      return this.result.getValueOfVariableName(variableName);
    }
  }

  public static void installTestEngine(IIvyScriptEngine testEngine)
  {
    CaseMapIvyScriptExecutor.testEngine = testEngine;
  }

}
