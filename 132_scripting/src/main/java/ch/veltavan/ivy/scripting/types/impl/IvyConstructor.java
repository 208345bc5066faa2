package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.List;

/**
 * INTERNAL CLASS
 * Abstract constructor which checks parameter types.
 * @see IIvyConstructor
 */
public abstract class IvyConstructor extends Invokable implements IIvyConstructor
{

  /**
   * NOT FOR GENERAL USEage
   * @param returnType type created by this constructor
   * @param argumentTypes of this constructor
   * @param visibilityLevel of this constructor
   * @param helpText additional help text
   */
  public IvyConstructor(IIvyClass<?> returnType, List<IIvyClass<?>> argumentTypes, VisibilityLevel visibilityLevel, String helpText)
  {
    // The created type serves as owner, name and return type, so the member name is the type's
    // full name.
    super(returnType, returnType.getName(), returnType, argumentTypes, visibilityLevel);
    setDescription(helpText);
  }

  /**
   * Creates a hidden constructor.
   * @param returnType type created by this constructor
   * @param argumentTypes of this constructor
   */
  public IvyConstructor(IIvyClass<?> returnType, List<IIvyClass<?>> argumentTypes)
  {
    // This variant sets no description and always uses HIDDEN.
    super(returnType, returnType.getName(), returnType, argumentTypes, VisibilityLevel.HIDDEN);
  }

  public Object newInstance(Object[] arguments) throws IvyScriptConstructorInvocationException, IvyScriptCastException
  {
    // Arguments are converted in place first, so newInstanceImpl sees converted values and the
    // caller's array is changed.
    return newInstanceImpl(castArguments(arguments));
  }

  /**
   * Create new instance of constructor. The types of <code>arguments</code> are already casted to there needed subtypes.
   * @param arguments casted arguments
   * @return the new instance
   */
  public abstract Object newInstanceImpl(Object[] arguments) throws IvyScriptConstructorInvocationException;

  /**
   * Shows the argument type names in parentheses, so overloads print distinctly.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getVisibilityLevel());
    sb.append(' ');
    sb.append(getReturnType().getName());
    sb.append(" (");
    for (int i = 0; i < getArgumentTypes().size(); i++)
    {
      if (i > 0)
      {
        sb.append(", ");
      }
      sb.append(getArgumentTypes().get(i).getName());
    }
    sb.append(')');

    return sb.toString();
  }

  @Override
  public String getSimpleName()
  {
    return getReturnType().getSimpleName();
  }

}
