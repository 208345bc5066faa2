package ch.veltavan.ivy.scripting.restricted.execution;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEnginePerformer;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Map;

/**
 * This is the starting point to execute a SMD script or expression.<br>
 * This Class helps you to declare all necessary input variables, their types and values for a script or
 * expression execution. The Ivy Script Engine knows then how to access these variables. After execution via
 * {@link #execute()} you'll get a {@link IvyScriptResult} with the possible result and the
 * {@link IIvyScriptContext} that holds all variables and their values AS IT WAS AT THE END of the execution.
 * Afterwards you can get the return value of your expression / script as well as all values of variables due
 * to {@link IvyScriptResult}.
 */
public abstract class AbstractIvyScriptExecutor<T extends AbstractIvyScriptExecutor<T>>
{
  /**
   * Created per executor. It watches for interruption of the thread that calls execute.
   */
  protected final IIvyScriptAborter ivyScriptAborter;
  protected final IIvyScriptEngine ivyScriptEngine;
  protected final IIvyScriptContext context;
  /**
   * Starts as EMPTY, so execute without forScript returns a null result and parses nothing.
   */
  private IvyScriptCode script = IvyScriptCode.EMPTY;
  /**
   * Each instance can execute only once. See preventMultipleExecution.
   */
  private boolean alreadyExecuted = false;

  /**
   * Creates an executor with a new {@link IIvyScriptContext}.
   *
   * @param ivyScriptEngine the engine that should be used to execute the script code
   */
  public AbstractIvyScriptExecutor(IIvyScriptEngine ivyScriptEngine)
  {
    this(ivyScriptEngine, IvyScriptContextFactory.createIvyScriptContext());
  }

  /**
   * Creates an executor with the given {@link IIvyScriptContext}. This scriptcontext has to be the parent
   * script context of any child script context which might be used during the execution.
   *
   * @param ivyScriptEngine The engine that should be used to execute the script code. Must not be
   * <code>null</code>.
   * @param context for all variable declaration and retrieval during script compilation and execution
   */
  public AbstractIvyScriptExecutor(IIvyScriptEngine ivyScriptEngine, IIvyScriptContext context)
  {
    this.ivyScriptAborter = new CurrentThreadAborter();
    this.context = context;
    this.ivyScriptEngine = ivyScriptEngine;
  }

  /**
   * The script to execute.<br>
   * You must at least provide this script to be able to execute a script.
   *
   * @param scriptToExecute MUST NOT be <code>null</code>
   * @return the executor with the script set
   */
  @SuppressWarnings("unchecked")
  public T forScript(IvyScriptCode scriptToExecute)
  {
    API.checkParameterNotNull(scriptToExecute, "scriptToExecute");
    this.script = scriptToExecute;
    // This unchecked cast is only sound if each subclass passes itself as T.
    return (T)this;
  }

  /**
   * Declares the variable "in" with an implicit type.
   *
   * @param value that the process variable "in" should hold
   * @return the executor with the process "in" variable added and value set
   * @see IvyScriptProcessVariables#IN
   */
  @SuppressWarnings("unchecked")
  public T withValueForInVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.IN);
  }

  /**
   * Declares the variable "param" with an implicit type.
   *
   * @param value that the process variable "param" should hold
   * @return the executor with the process "param" variable added and value set
   * @see #withParamVariable(IIvyClass)
   * @see IvyScriptProcessVariables#PARAM
   */
  @SuppressWarnings("unchecked")
  public T withValueForParamVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.PARAM);
  }

  /**
   * Declares the variable "result" with an implicit type.
   *
   * @param value that the process variable "result" should hold
   * @return the executor with the process "result" variable added and value set
   * @see IvyScriptProcessVariables#RESULT
   */
  @SuppressWarnings("unchecked")
  public T withValueForResultVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.RESULT);
  }

  /**
   * Declares a process variable with an implicit type.
   *
   * @param value that the process variable "out" should hold
   * @return the executor with the process "out" variable added and value set
   * @see IvyScriptProcessVariables#OUT
   */
  @SuppressWarnings("unchecked")
  public T withValueForOutVariable(Object value)
  {
    return withValueForVariable(value, IvyScriptProcessVariables.OUT);
  }

  /**
   * Declares a process variable and sets the value. The type is the declared type of the process variable
   * if it has one, otherwise the type of the value.
   *
   * @param value that the process variable should hold
   * @param variable that should be declared with an value
   * @return the executor with the (process) variable added and value set
   * @see IvyScriptProcessVariables
   */
  @SuppressWarnings("unchecked")
  public T withValueForVariable(Object value, IvyScriptProcessVariables variable)
  {
    try
    {
      // A process variable's declared type takes precedence over the runtime type of the value.
      IIvyClass<?> variableType = getVariableType(value, variable);
      // The variable is declared before its value is set. Declaring a name that already exists in
      // this context fails through declarationException.
      withVariable(variableType, variable);
      context.setObject(variable.getVariableName(), value);
      return (T)this;
    }
    catch (IvyScriptException ex)
    {
      throw declarationException(ex);
    }

  }

  /**
   * Declares an regular variable.
   *
   * @param value with an value
   * @param variableName the name of the variable
   * @return the executor with the variable named variableName added and value set
   */
  @SuppressWarnings("unchecked")
  public T withValueForVariable(Object value, String variableName)
  {
    try
    {
      // The type is derived from the value's runtime class.
      IIvyClass<?> variableType = ivyScriptEngine.getClassRepository().getIvyClassOf(value);
      withVariable(variableType, variableName);
      context.setObject(variableName, value);
      return (T)this;
    }
    catch (IvyScriptException ex)
    {
      throw declarationException(ex);
    }
  }

  /**
   * Declares process or local variables.
   *
   * @param varNamesToValues map of variable names to values
   * @return the executor with the process or local variables added and values set
   */
  @SuppressWarnings("unchecked")
  public T withValuesForVariables(Map<String, Object> varNamesToValues)
  {
    // Every entry goes through the String overload. Process variable names given here therefore
    // get the value's runtime type, not their declared type.
    for (Map.Entry<String, Object> in : varNamesToValues.entrySet())
    {
      withValueForVariable(in.getValue(), in.getKey());
    }
    return (T)this;
  }

  /**
   * Declares an the param process variable with an explicit type.
   *
   * @param paramType the type of the parameter
   * @return the executor with the process "param" variable added
   * @see IvyScriptProcessVariables#PARAM
   */
  @SuppressWarnings("unchecked")
  public T withParamVariable(IIvyClass<?> paramType)
  {
    // Declares the variable without assigning a value.
    return withVariable(paramType, IvyScriptProcessVariables.PARAM);
  }

  @SuppressWarnings("unchecked")
  private T withVariable(IIvyClass<?> variableType, IvyScriptProcessVariables variable)
  {
    return withVariable(variableType, variable.getVariableName());
  }

  /**
   * Declares a variable with an explicit type. This Type must be known by the current Engine
   *
   * @param variableType the type of the variable
   * @param variableName the name of the variable
   * @return the executor with the (process) variable named variableName added
   */
  @SuppressWarnings("unchecked")
  public T withVariable(IIvyClass<?> variableType, String variableName)
  {
    try
    {
      // Throws if the name is already declared in this context, including names declared before
      // this executor received it.
      context.declareVariable(variableName, variableType);
      return (T)this;
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      throw declarationException(ex);
    }
  }

  /**
   * Get the created (and maybe manipulated) context of the execution.
   *
   * @return context
   */
  public IIvyScriptContext getContext()
  {
    return context;
  }

  /**
   * Full execution of script. After execution you can get the result and the {@link IIvyScriptContext}
   * that holds all variables and their values. This execution is secured against multiple execution of one
   * instance.
   *
   * @return the {@link IvyScriptResult} that holds the result value and access on "out" and "in" variables
   * @see IvyScriptResult
   */
  public IvyScriptResult execute()
  {
    try
    {
      // The flag is set before the script runs, so a failed run also uses up the instance. A
      // second call's IllegalStateException is caught below and wrapped by executionException.
      preventMultipleExecution();
      // A blank script is neither parsed nor run. The result is null and the context is returned
      // as it is.
      if (script.isEmpty())
      {
        return new IvyScriptResult(null, context);
      }
      // The parsed instruction is cached in the IvyScriptCode, so reusing a code object skips
      // parsing. Parse errors are wrapped by executionException.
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
      throw executionException(ex);
    }
  }

  private void preventMultipleExecution()
  {
    if (alreadyExecuted)
    {
      throw new IllegalStateException("This instance of "+getClass().getSimpleName()+" has already been executed.");
    }
    alreadyExecuted = true;
  }

  /**
   * Hook to allow overwriting of method.
   * @param ex the occurred exception.
   * @return the new exception.
   */
  protected RuntimeException declarationException(IvyScriptException ex)
  {
    return new IvyRuntimeException(ex);
  }

  /**
   * Hook to allow overwriting of method.
   * @param ex the occurred exception.
   * @return the new exception.
   */
  protected RuntimeException executionException(Exception ex)
  {
    return new IvyRuntimeException(ex);
  }

  /**
   * Hook to allow overwriting of method.
   * @param ex the occurred exception.
   * @return the new exception.
   */
  protected RuntimeException abortException(IvyScriptEnginePerformer.AbortException ex)
  {
    return new IvyRuntimeException(ex);
  }

  /**
   * Hook to allow overriding of method.
   * @param instruction the instruction to execute.
   * @param execContext the current context.
   * @return the result of the execution.
   * @throws Exception if an exception occurs during execution.
   */
  protected Object executeInstruction(IIvyScriptInstruction instruction, IIvyScriptContext execContext)
    throws Exception
  {
    return ivyScriptEngine.execute(instruction, execContext, ivyScriptAborter);
  }
  
  private IIvyClass<?> getVariableType(Object value, IvyScriptProcessVariables variable)
  {
    // A process variable with a type name has a fixed declared type, whatever the value is.
    if (variable.getVariableTypeName() != null)
    {
      return variable.getVariableType(ivyScriptEngine.getClassRepository());
    }
    else
    {
      return ivyScriptEngine.getClassRepository().getIvyClassOf(value);
    }
  }
}
