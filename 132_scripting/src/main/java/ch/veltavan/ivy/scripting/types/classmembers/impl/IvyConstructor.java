/*
 * Base for script constructors: the constructed type doubles as the member's type and supplies its
 * name. newInstance casts the script arguments to the declared argument types before a subclass
 * creates the object.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;

import java.util.List;

public abstract class IvyConstructor extends Invokable implements IIvyConstructor
{
  protected IvyConstructor(IIvyClass<?> returnType, List<IIvyClass<?>> argumentTypes, String helpText)
  {
    // The constructed type is passed in both type positions and its name is used as the member
    // name, so a constructor is named after its class. Visibility is always visible.
    super(returnType, returnType.getName(), returnType, argumentTypes, Visibility.VISIBLE);
    this.setDescription(helpText);
  }

  @Override
  public Object newInstance(Object[] arguments) throws IvyScriptConstructorInvocationException, IvyScriptCastException
  {
    // castArguments can throw IvyScriptCastException before newInstanceImpl runs, so subclasses
    // always receive arguments that are already cast.
    return this.newInstanceImpl(castArguments(arguments));
  }

  public abstract Object newInstanceImpl(Object[] arguments) throws IvyScriptConstructorInvocationException;

  @Override
  public String toString()
  {
    // Shows the type name and the argument type names, e.g. Foo taking a String prints "Foo (String)".
    StringBuilder sb = new StringBuilder();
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
    return this.getReturnType().getSimpleName();
  }
}
