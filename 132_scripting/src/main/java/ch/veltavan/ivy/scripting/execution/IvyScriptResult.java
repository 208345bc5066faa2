package ch.veltavan.ivy.scripting.execution;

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
 * Encapsulated script execution results
 */
public class IvyScriptResult
{
  /**
   * The script's return value; it is null for an empty script.
   */
  private final Object result;
  private final IIvyScriptContext context;

  public IvyScriptResult(Object result, IIvyScriptContext context)
  {
    this.result = result;
    this.context = context;
  }

  /**
   * The copy refers to the same context object, so reads of variables through it see the same
   * state.
   */
  protected IvyScriptResult(IvyScriptResult copy)
  {
    this(copy.result, copy.context);
  }

  /**
   * Returns the current result cast to the expected type.
   */
  public <T> T getResult() throws ClassCastException
  {
    // Because of erasure the cast is unchecked here. A wrong T fails with ClassCastException at
    // the caller's assignment.
    return (T) result;
  }

  /**
   * Checks if the result can be casted to the type of the default value. If so it is returned,
   * otherwise the default value is returned. If <code>result</code> is null, the default value is returned.
   *
   * @param <T>
   * @param defaultValue type also specifies the type the result will converted to if possible
   *        (must not be null)
   * @return result converted to the default value type or defaultValue
   */
  public <T> T getResult(T defaultValue)
  {
    API.checkParameterNotNull(defaultValue, "defaultValue");

    // The runtime class of the default decides the target type. For example, a default Integer 0
    // with a Long result yields 0, because no numeric conversion takes place.
    Class<T> defaultValueClass = (Class<T>)defaultValue.getClass();
    T res = getResultAs(defaultValueClass);
    // Null here covers both a null result and a result of an incompatible type.
    if (res == null)
    {
      return defaultValue; // Return defaultValue, for that casting in the caller is not necessary
    }
    return res;
  }

  /**
   * Returns the result casted as int or the default value if the casting is not possible.
   *
   * @param defaultValue
   * @return result converted to int, defaultValue
   */
  public int getResultAsInt(int defaultValue)
  {
    if (result == null)
    {
      return defaultValue;
    }
    if (result instanceof Number)
    {
      // Narrowing applies. A Long 5000000000 gives 705032704, and a Double 2.9 gives 2.
      return ((Number)result).intValue();
    }
    return defaultValue;
  }

  /**
   * Returns the result casted as long or the default value if the casting is not possible.
   *
   * @param defaultValue
   * @return result converted to long, defaultValue
   */
  public long getResultAsLong(long defaultValue)
  {
    if (result == null)
    {
      return defaultValue;
    }
    if (result instanceof Number)
    {
      // A floating result is truncated, so 2.9 gives 2.
      return ((Number)result).longValue();
    }
    return defaultValue;
  }

  /**
   * Returns the result casted as boolean or the default value if the casting is not possible.
   *
   * @param defaultValue
   * @return result converted to boolean, defaultValue
   */
  public boolean getResultAsBoolean(boolean defaultValue)
  {
    if (result == null)
    {
      return defaultValue;
    }
    if (result instanceof Boolean)
    {
      // Only Boolean instances count. A String "true" yields the default.
      return ((Boolean)result).booleanValue();
    }
    return defaultValue;
  }

  /**
   * Returns the result in a given type
   *
   * @param <T> expected result type
   * @param resultType type of result object
   * @return result casted to <T> or null if the casting is not possible.
   */
  public <T> T getResultAs(Class<T> resultType)
  {
    if (result == null)
    {
      return null;
    }
    // Subclasses and interface implementations match. A primitive class such as int.class never
    // matches a boxed result, so it yields null.
    if (!resultType.isAssignableFrom(result.getClass()))
    {
      return null;
    }
    return (T)result;
  }

  /**
   * Returns the value of the out variable
   *
   * @return value
   */
  public CompositeObject getValueOfOutVariable()
  {
    // An out value that is not a CompositeObject fails here with ClassCastException.
    return getValueOfVariable(IvyScriptProcessVariables.OUT);
  }

  /**
   * Returns the value of the in variable
   *
   * @return value
   */
  public Object getValueOfInVariable()
  {
    return getValueOfVariable(IvyScriptProcessVariables.IN);
  }

  /**
   * Returns the value of the param variable
   *
   * @return value
   */
  @SuppressWarnings("unchecked")
  public <T> T getValueOfParamVariable()
  {
    return (T)getValueOfVariable(IvyScriptProcessVariables.PARAM);
  }

  /**
   * Returns the type of the param variable
   *
   * @return type
   */
  public IIvyClass<?> getTypeOfParamVariable()
  {
    return getTypeOfVariable(IvyScriptProcessVariables.PARAM);
  }

  /**
   * Returns the value of the result variable
   *
   * @return value
   */
  @SuppressWarnings("unchecked")
  public <T> T getValueOfResultVariable()
  {
    return (T)getValueOfVariable(IvyScriptProcessVariables.RESULT);
  }

  private <T> T getValueOfVariable(IvyScriptProcessVariables variable)
  {
    return getValueOfVariableName(variable.getVariableName());
  }

  private IIvyClass<?> getTypeOfVariable(IvyScriptProcessVariables variable)
  {
    return getTypeOfVariableName(variable.getVariableName());
  }

  /**
   * Return the variable names of the executed scripts context
   *
   * @return variable names
   */
  public List<String> getVariableNamesOfExecution()
  {
    return context.getVariableNamesOfCurrentContext();
  }

  /**
   * Return the executed scripts context value for a variable
   *
   * @param variableName
   * @return value
   */
  @SuppressWarnings("unchecked")
  public <T> T getValueOfVariableName(String variableName)
  {
    try
    {
      // Unknown names and initialization failures are rethrown unchecked through runtimeException.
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
   * @return result of this executor or false
   */
  public boolean isTrue()
  {
    // A null result or a non-Boolean result counts as false.
    return getResultAsBoolean(false);
  }

  /**
   * Encapsulate this method to throw the invocation exception as your own runtime exception
   *
   * @param ex
   * @return the runtime exception that wraps the thrown exception
   */
  protected RuntimeException runtimeException(IvyScriptInvocationException ex)
  {
    return new IvyRuntimeException(ex);
  }
}
