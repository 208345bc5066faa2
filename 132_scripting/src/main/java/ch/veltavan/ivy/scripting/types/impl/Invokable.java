package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.util.StaticHelper;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base for class members which are invoked with typed arguments.
 */
public abstract class Invokable extends ClassMember implements IInvokable
{

  /**
   * One shared unmodifiable list stands for "no arguments" wherever null is given.
   */
  private static final List<IIvyClass<?>> EMPTY_PARAMETER_LIST = Collections.unmodifiableList(new ArrayList<IIvyClass<?>>(0));

  private IIvyClass<?> returnType;

  private List<IIvyClass<?>> argumentTypes;

  /**
   * @param ownerType on which this member is called upon
   * @param name of method
   * @param _returnType of method
   * @param _argumentTypes arguments of method
   * @param visibilityLevel of invokable. Value may be null.
   */
  protected Invokable(IIvyClass<?> ownerType, String name, IIvyClass<?> _returnType, List<IIvyClass<?>> _argumentTypes, VisibilityLevel visibilityLevel)
  {
    super(ownerType, name, visibilityLevel);

    this.returnType = _returnType;
    if (_argumentTypes == null)
    {
      this.argumentTypes = EMPTY_PARAMETER_LIST;
    }
    else
    {
      // unmodifiableList is a read-only view, not a copy. Later changes to the caller's list still
      // show through.
      this.argumentTypes = Collections.unmodifiableList(_argumentTypes);
    }
  }

  public IIvyClass<?> getReturnType()
  {
    return returnType;
  }

  public List<IIvyClass<?>> getArgumentTypes()
  {
    return argumentTypes;
  }

  /**
   * No variable arguments per default. Overwrite if needed.
   * @see IInvokable#isVarArgs()
   */
  public boolean isVarArgs()
  {
    return false;
  }

  /**
   * @see IInvokable#acceptAttributeTypes(List, boolean)
   */
  public boolean acceptAttributeTypes(List<IIvyClass<?>> argTypes, boolean useAutoCasting)
  {
    // A null argument list is treated like a call with no arguments.
    if (argTypes == null)
    {
      argTypes = EMPTY_PARAMETER_LIST;
    }

    //INFO: varargs logic
    int fixArgCount = argumentTypes.size();

    if (isVarArgs())
    {
      // The last declared type is the varargs part and may match zero or more arguments. Example:
      // declared (String, Integer...) accepts (String), (String, Integer, Integer), but not ().
      fixArgCount--;
      if (fixArgCount > argTypes.size())
      {
        return false;
      }
    }
    else
    {
      if (argTypes.size() != fixArgCount)
      {
        return false;
      }
    }

    //INFO: check the arguments which ain't var args.
    for (int i=0; i < fixArgCount; ++i)
    {
      // Declared fixed types must accept the given types position by position.
      if (!argumentTypes.get(i).isAssigneableFrom(argTypes.get(i), useAutoCasting))
      {
        return false;
      }
    }

    //INFO: var args logic, check remaining types with the last able var argument types
    for (int i=fixArgCount; i < argTypes.size(); ++i)
    {
      // Each extra argument is checked against the last declared type. Without varargs, the size
      // check above makes this loop run zero times.
      if (!argumentTypes.get(fixArgCount).isAssigneableFrom(argTypes.get(i), useAutoCasting))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * @see IInvokable#getArgumentDescription()
   */
  public String getArgumentDescription()
  {
    return StaticHelper.getArgumentDescription(getArgumentTypes(), true, isVarArgs());
  }

  /**
   * @see IInvokable#getSimpleArgumentDescription()
   */
  public String getSimpleArgumentDescription()
  {
    return StaticHelper.getArgumentDescription(getArgumentTypes(), false, isVarArgs());
  }

  /**
   * Casts the arguments in place into the argument types of this invokable.
   * @param arguments to cast, must not be null
   * @return the same array with the casted arguments
   */
  protected Object[] castArguments(Object[] arguments) throws IvyScriptCastException
  {
    // The null check only runs when assertions are enabled.
    assert arguments != null : "Parameter arguments must not be null";

    int argCount = this.argumentTypes.size();
    if (isVarArgs())
    {
      argCount--;
      //INFO: vararg logic
    }

    // The caller's array is overwritten in place. Without varargs, elements past the declared
    // count are left unconverted.
    for (int pos=0; pos < argCount; ++pos)
    {
      arguments[pos] = this.argumentTypes.get(pos).castInto(arguments[pos]);
    }

    if (isVarArgs())
    { //INFO: check for the rest of the arguments
      // Every trailing argument is converted with the last declared type, matching the check in
      // acceptAttributeTypes.
      for (int pos=argCount; pos < arguments.length; ++pos)
      {
        arguments[pos] = this.argumentTypes.get(argCount).castInto(arguments[pos]);
      }
      return arguments;
    }
    else
    {
      return arguments;
    }
  }

  @Override
  protected HelpTextConfiguration getHelpTextConfiguration()
  {
    // Adds this invokable and its description to the owner's configuration.
    return HelpTextConfiguration.javadocForInvokable(super.getHelpTextConfiguration(), this, getDescription());
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }

    if (getClass() != obj.getClass())
    {
      return false;
    }

    Invokable other = (Invokable) obj;

    // Return and argument types add to the member equality of the base class.
    return new EqualsBuilder().append(returnType, other.returnType).append(argumentTypes, other.argumentTypes).appendSuper(
        super.equals(obj)).isEquals();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(returnType).append(argumentTypes).appendSuper(super.hashCode()).toHashCode();
  }
}
