/*
 * Defines a script function whose body is a supplied implementation object, assembled through a
 * fluent builder. create(name) starts the builder, the setters fill in the description, return
 * type, argument types, body and varargs flag, and toIvyMathFunction builds the function. Such
 * functions never take the script context, so the body receives only the arguments after they have
 * been cast.
 */
package ch.veltavan.ivy.scripting.function.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFunctionInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

public class IvyMathFunction extends IvyFunction
{

  private final IvyMathFunctionImplementation implementation;
  private final boolean isVarArgs;

  private IvyMathFunction(String name,
          IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes,
          String helpText, IvyMathFunctionImplementation implementation, boolean isVarArgs)
  {
    // usesContext is always false here, so no context argument is ever appended on invocation.
    super(name, returnType, parameterTypes, false, helpText);
    this.implementation = implementation;
    this.isVarArgs = isVarArgs;
  }

  @Override
  public Object invokeImpl(Object[] arguments) throws IvyScriptFunctionInvocationException
  {
    return implementation.invoke(arguments);
  } 

  @Override 
  public boolean isVarArgs() 
  {
    return isVarArgs;
  }

  public static IvyMathFunctionBuilder create(String name)
  {
    return new IvyMathFunctionBuilder(name);
  }

  /**
   * Body of a function; it receives the arguments only after the cast step in IvyFunction.invoke.
   */
  public static interface IvyMathFunctionImplementation
  {

    public Object invoke(Object[] arguments) throws IvyScriptFunctionInvocationException;

  }

  public static class IvyMathFunctionBuilder
  {

    private final String name;
    private String description;
    private IIvyClass<?> returnType;
    private List<IIvyClass<?>> argumentTypes;
    private IvyMathFunctionImplementation implementation;
    /**
     * Defaults to false; only hasVarArgs sets it, and nothing resets it.
     */
    private boolean isVarArgs = false;

    private IvyMathFunctionBuilder(String name)
    {
      this.name = name;
    }

    public IvyMathFunctionBuilder description(String description)
    {
      this.description = description;
      return this;
    }

    public IvyMathFunctionBuilder returnType(IIvyClass<?> returnType)
    {
      this.returnType = returnType;
      return this;
    }

    public IvyMathFunctionBuilder argumentTypes(List<IIvyClass<?>> argumentTypes)
    {
      this.argumentTypes = argumentTypes;
      return this;
    }

    public IvyMathFunctionBuilder implementation(IvyMathFunctionImplementation implementation)
    {
      this.implementation = implementation;
      return this;
    }

    public IvyMathFunctionBuilder hasVarArgs()
    {
      this.isVarArgs = true;
      return this;
    }
    
    /**
     * Any field never set stays null, and an unset description is passed on as a null help text.
     */
    public IvyMathFunction toIvyMathFunction()
    {
      return new IvyMathFunction(name, returnType, argumentTypes, description, implementation, isVarArgs);
    }
  }

}
