package ch.veltavan.ivy.scripting.execution;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEnginePerformer;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Map;

/**
 * Generic mechanism to execute scripts.
 * <h2>Important to know:</h2>
 * <ul>
 * <li>If this instance is used, than an exception is wrapped into a new {@link IvyRuntimeException}.</li>
 * <li>It is prevented to call {@link #execute()} more than one time on the same instance.</li>
 * </ul>
 * <p>
 * If this behavior is not suitable for your usage, then you may copy the functionality of this class.
 *
 * @param <T> the concrete executor type
 */
@SuppressWarnings("unchecked")
public abstract class AbstractIvyScriptExecutor<T extends AbstractIvyScriptExecutor<T>>
{
  /**
   * Each executor owns its aborter, so an abort latched while one executor runs is not carried
   * into another executor.
   */
  protected final IIvyScriptAborter ivyScriptAborter = new CurrentThreadAborter();
  protected final IIvyScriptEngine ivyScriptEngine;
  protected final IIvyScriptContext context;

  /**
   * Starts as EMPTY, so execute() without forScript() returns a result with a null value instead
   * of parsing anything.
   */
  private IvyScriptCode script = IvyScriptCode.EMPTY;
  /**
   * Set by the first execute() call, even when that call then fails, so a second call is always
   * refused.
   */
  private boolean alreadyExecuted = false;

  /**
   * @param ivyScriptEngine the engine instance that this script should be executed on.
   */
  public AbstractIvyScriptExecutor(IIvyScriptEngine ivyScriptEngine)
  {
    // This constructor takes its context from IvyScriptContextFactory instead of one supplied by
    // the caller.
    this(ivyScriptEngine, IvyScriptContextFactory.createIvyScriptContext());
  }

  /**
   * Constructor as above but customize the script context
   *
   * @param ivyScriptEngine the engine instance that this script should be executed on.
   */
  public AbstractIvyScriptExecutor(IIvyScriptEngine ivyScriptEngine, IIvyScriptContext context)
  {
    this.context = context;
    this.ivyScriptEngine = ivyScriptEngine;
  }

  /**
   * Set the script to execute later.
   *
   * @param scriptToExecute
   * @return this instance
   */
  public T forScript(IvyScriptCode scriptToExecute)
  {
    API.checkParameterNotNull(scriptToExecute, "scriptToExecute");
    script = scriptToExecute;
    return me();
  }

  /**
   * Provides easy access to support $ivy.in.*
   *
   * @param value
   * @return this
   */
  public T withValueForInVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.IN);
  }

  /**
   * Provides easy access to support $ivy.param.*
   *
   * @param value
   * @return this
   */
  public T withValueForParamVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.PARAM);
  }

  /**
   * Provides easy access to support $ivy.result.*
   *
   * @param value
   * @return this
   */
  public T withValueForResultVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.RESULT);
  }

  /**
   * Provides easy access to support $ivy.out.*
   *
   * @param value
   * @return this
   */
  public T withValueForOutVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.OUT);
  }

  /**
   * Provides easy access to execute functions on a defined variable.
   *
   * @param value the value of the variable
   * @param variable the process variable to declare and set
   * @return this
   */
  public T withValueForVariable(Object value, IvyScriptProcessVariables variable)
  {
    try
    {
      // A process variable with a type name gets its declared type from the class repository;
      // otherwise the runtime class of the value decides.
      IIvyClass<?> variableType = getVariableType(value, variable);
      // The variable is declared before the value is set. A second declaration of the same name
      // fails, so each name can be given a value only once per context.
      withVariable(variableType, variable);
      context.setObject(variable.getVariableName(), value);
      return me();
    }
    catch (IvyScriptException ex)
    {
      throw declarationException(ex);
    }
  }

  /**
   * Hook for subclasses to choose the unchecked exception for failed declarations. The default
   * wraps it in IvyRuntimeException.
   */
  protected RuntimeException declarationException(IvyScriptException ex)
  {
    return new IvyRuntimeException(ex);
  }

  /**
   * Provides easy access to execute functions on a defined variable.
   *
   * @param value
   * @param variableName - the extra var name to access
   * @return this
   */
  public T withValueForVariable(Object value, String variableName)
  {
    try
    {
      IIvyClass<?> variableType = ivyScriptEngine.getClassRepository().getIvyClassOf(value);
      withVariable(variableType, variableName);
      context.setObject(variableName, value);
      return me();
    }
    catch (IvyScriptException ex)
    {
      throw declarationException(ex);
    }
  }

  /**
   * Entries are declared in the map's iteration order. The first failing entry throws and leaves
   * the earlier entries declared.
   */
  public T withValuesForVariables(Map<String, Object> varNamesToValues)
  {
    for (var in : varNamesToValues.entrySet())
    {
      withValueForVariable(in.getValue(), in.getKey());
    }
    return me();
  }

  /**
   * Explicitly declare the type of the param variable
   *
   * @param paramType
   * @return this
   */
  public T withParamVariable(IIvyClass<?> paramType)
  {
    // Declares the type only and sets no value.
    return withVariable(paramType, IvyScriptProcessVariables.PARAM);
  }

  private T withVariable(IIvyClass<?> variableType, IvyScriptProcessVariables variable)
  {
    return withVariable(variableType, variable.getVariableName());
  }

  public T withVariable(IIvyClass<?> variableType, String variableName)
  {
    try
    {
      context.declareVariable(variableName, variableType);
      return me();
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      throw declarationException(ex);
    }
  }

  /**
   * The unchecked cast holds only when a subclass passes itself as T, as IvyScriptExecutor does.
   */
  private T me()
  {
    return ((T) this);
  }

  /**
   * Returns the context that will be used to execute the script
   *
   * @return context
   */
  public IIvyScriptContext getContext()
  {
    return context;
  }

  /**
   * Execute the current script through a compiled instruction
   *
   * @return result container of the script
   */
  public IvyScriptResult execute()
  {
    try
    {
      // This check runs before the empty check, so even an empty script uses up the single
      // execution.
      preventMultipleExecution();
      if (script.isEmpty())
      {
        // An empty script is not parsed. The context is still returned with the variables declared
        // so far.
        return new IvyScriptResult(null, context);
      }
      IIvyScriptInstruction instruction = script.getOrParseInstruction(ivyScriptEngine, context);
      Object result = executeInstruction(instruction, context);
      return new IvyScriptResult(result, context);
    }
    catch (IvyScriptEnginePerformer.AbortException ex)
    {
      throw abortException(ex);
    }
    catch (Exception ex)
    {
      // This also receives the IllegalStateException from a repeated execute(), so that error
      // reaches the caller wrapped.
      throw executionException(ex);
    }
  }

  private void preventMultipleExecution()
  {
    if (alreadyExecuted)
    {
      throw new IllegalStateException("This instance of " + getClass().getSimpleName() + " has already been executed.");
    }
    alreadyExecuted = true;
  }

  protected RuntimeException executionException(Exception ex)
  {
    return new IvyRuntimeException(ex);
  }

  protected RuntimeException abortException(IvyScriptEnginePerformer.AbortException ex)
  {
    return new IvyRuntimeException(ex);
  }

  /**
   * Subclasses may override how an instruction runs. The default passes this executor's aborter to
   * the engine.
   */
  protected Object executeInstruction(IIvyScriptInstruction instruction, IIvyScriptContext execContext) throws Exception
  {
    return ivyScriptEngine.execute(instruction, execContext, ivyScriptAborter);
  }

  private IIvyClass<?> getVariableType(Object value, IvyScriptProcessVariables variable)
  {
    if (variable.getVariableTypeName() != null)
    {
      return variable.getVariableType(ivyScriptEngine.getClassRepository());
    }
    return ivyScriptEngine.getClassRepository().getIvyClassOf(value);
  }
}
