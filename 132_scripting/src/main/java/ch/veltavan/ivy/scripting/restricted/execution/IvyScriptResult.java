package ch.veltavan.ivy.scripting.restricted.execution;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInvocationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.util.IvyRuntimeException;

import java.util.List;

/**
 * Holds a result of a script or expression - so the executed {@link IvyScriptExecutor}. It allows access of
 * variables of an {@link IIvyScriptContext}.
 */
public class IvyScriptResult
{
  private Object result;
  private IIvyScriptContext context;

  /**
   * Creates a result instance of a script or expression execution via context.
   * @param result the result, may be <code>null</code>
   * @param context the context.
   */
  public IvyScriptResult(Object result, IIvyScriptContext context)
  {
    this.result = result;
    this.context = context;
  }

  /**
   * Copy ctor.
   * @param copy to be copied - must not be null
   */
  protected IvyScriptResult(IvyScriptResult copy)
  {
    // Copies the references, so the copy shares the same result object and context.
    this(copy.result, copy.context);
  }

  /**
   * Get the result of the execution via <code>(T)</code> cast. Raw cast. You have to know, what you generated
   * before!
   * @param <T> type of result
   * @return the result of your expression or script, may be <code>null</code>
   * @throws ClassCastException when the result could not cast to the requested type T
   */
  @SuppressWarnings("unchecked")
  public <T> T getResult() throws ClassCastException
  {
    return (T)result;
  }

  /**
   * Gets the result of the execution. To null-safely cast to some other types use the given
   * <code>defaultValue</code>.<br>
   * This operation is <b>NULL-SAFE</b> casting the result - so, when the result is NULL it will be returned the
   * <code>defaultValue</code>
   *
   * @param defaultValue used to determine the Type for casting the result to and the default value to be
   * returned when result is NULL or could not be cast to the type of <code>defaultValue</code>. MUST NOT be null.
   * @return the result of the execution
   */
  @SuppressWarnings("unchecked")
  public <T> T getResult(T defaultValue)
  {
    API.checkParameterNotNull(defaultValue, "defaultValue");
    // The runtime class of the default decides the target type. Example: default 0 (Integer) with
    // a Long result 5 returns 0, because Long is not assignable to Integer.
    Class<T> defaultValueClass = (Class<T>)defaultValue.getClass();
    T res = getResultAs(defaultValueClass);
    if (res == null)
    {
      return defaultValue;
    }
    return res;
  }

  /**
   * Gets the result of the execution as an int. Uses {@link Number#intValue()} to get the result.
   *
   * @param defaultValue to use when the result is <code>null</code> or could not be transformed to
   * <code>int</code> value
   * @return the result of the execution as an int or the defaultValue provided if the result was null or
   * could not be cast to an int
   */
  public int getResultAsInt(int defaultValue)
  {
    if (result == null)
    {
      return defaultValue;
    }
    if (result instanceof Number)
    {
      // intValue truncates and can overflow. Example: 3.9 gives 3, and a Long of 2^32 + 1 gives 1.
      return ((Number)result).intValue();
    }
    return defaultValue;
  }

  /**
   * Gets the result of the execution as an long primitive. Uses {@link Number#longValue()} to get the result.
   * @param defaultValue to use when the result is <code>null</code> or could not be transformed to
   * <code>long</code> value
   * @return the result of the execution as an long primitive.
   */
  public long getResultAsLong(long defaultValue)
  {
    if (result == null)
    {
      return defaultValue;
    }
    if (result instanceof Number)
    {
      return ((Number)result).longValue();
    }
    return defaultValue;
  }

  /**
   * Gets the result of the execution as a boolean.
   * @param defaultValue to use when the result is <code>null</code> or could not be cast to boolean.
   * @return The result of the execution as boolean or the provided default
   */
  public boolean getResultAsBoolean(boolean defaultValue)
  {
    if (result == null)
    {
      return defaultValue;
    }
    if (result instanceof Boolean)
    {
      // Only a Boolean counts. A String "true" returns the default.
      return (Boolean)result;
    }
    return defaultValue;
  }

  /**
   * Gets the result of the execution as exactly the provided type. NULL SAFE. assigns the resulted object hold
   * in the {@link IvyScriptResult} to the given type.
   *
   * @param <T> the type the value should have
   * @param resultType has the same type as the returned result, must be at least assignable TO
   * @return the result of the execution converted to type resultType or <code>null</code> if the result of
   * the execution was <code>null</code> or could not be cast to the given type.
   */
  public <T> T getResultAs(Class<T> resultType)
  {
    if (result == null)
    {
      return null;
    }
    // No conversion is done. An Integer result requested as Long returns null.
    if (!resultType.isAssignableFrom(result.getClass()))
    {
      return null;
    }
    return resultType.cast(result);
  }

  /**
   * @return the "out" variable of the process.
   * @see IvyScriptProcessVariables#OUT
   */
  public CompositeObject getValueOfOutVariable()
  {
    // The generic result is inferred as CompositeObject. If "out" holds anything else, the cast
    // fails at this call site.
    return getValueOfVariable(IvyScriptProcessVariables.OUT);
  }

  /**
   * @return the "in" variable of the process.
   * @see IvyScriptProcessVariables#IN
   */
  public Object getValueOfInVariable()
  {
    return getValueOfVariable(IvyScriptProcessVariables.IN);
  }

  /**
   * @return the "param" variable of the process that is used to provide params to the called script.
   * @see IvyScriptProcessVariables#PARAM
   */
  public <T> T getValueOfParamVariable()
  {
    return getValueOfVariable(IvyScriptProcessVariables.PARAM);
  }
  
  /**
  * @return the type of the "param" variable of the process that is used to provide params to the called script.
  * @see IvyScriptProcessVariables#PARAM
  */
  public IIvyClass<?> getTypeOfParamVariable()
  {
   return getTypeOfVariable(IvyScriptProcessVariables.PARAM);
  }

  /**
   * @return the result variable of the process.
   * @see IvyScriptProcessVariables#RESULT
   */
  public <T> T getValueOfResultVariable()
  {
    return getValueOfVariable(IvyScriptProcessVariables.RESULT);
  }

  private <T> T getValueOfVariable(IvyScriptProcessVariables variable)
  {
    String variableName = variable.getVariableName();
    return getValueOfVariableName(variableName);
  }
  
  private IIvyClass<?> getTypeOfVariable(IvyScriptProcessVariables variable)
  {
    String variableName = variable.getVariableName();
    return getTypeOfVariableName(variableName);
  }

  /**
   * @return names of all variables that have been exist up till the last execution
   */
  public List<String> getVariableNamesOfExecution()
  {
    // Reflects the context as it was at the end of execution.
    return context.getVariableNamesOfCurrentContext();
  }

  /**
   * Get value of any variable that is in context when the execution has ended.
   *
   * @param variableName name of the variable
   * @return the value of the variable when the execution of the script ended
   */
  @SuppressWarnings("unchecked")
  public <T> T getValueOfVariableName(String variableName)
  {
    try
    {
      // Checked lookup failures are turned into runtime exceptions through the runtimeException
      // hook.
      return (T)context.getObjectInitialized(variableName);
    }
    catch (IvyScriptInitializationException | IvyScriptVariableNotFoundException ex)
    {
      throw runtimeException(ex);
    }
  }
  
  private IIvyClass<?> getTypeOfVariableName(String variableName)
  {
    try
    {
      return context.getVariableType(variableName);
    }
    catch (IvyScriptVariableNotFoundException ex)
    {
      throw runtimeException(ex);
    }
  }

  /**
   * Returns <code>true</code> in the case that the result value of this script execution is true.
   * Syntax-sugaring method.
   */
  public boolean isTrue()
  {
    // A null or non-Boolean result counts as false.
    return getResultAsBoolean(false);
  }

  /**
   * Hook to solve checked exception problem.
   * @param ex the thrown exception.
   * @return the runtime exception to be thrown.
   */
  protected RuntimeException runtimeException(IvyScriptInvocationException ex)
  {
    return new IvyRuntimeException(ex);
  }
}
