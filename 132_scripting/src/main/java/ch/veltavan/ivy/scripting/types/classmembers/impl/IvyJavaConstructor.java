/*
 * Wraps a public Java constructor as a script constructor. Creation calls Constructor.newInstance
 * with the already cast arguments, and the Java parameter types, parameter names and varargs flag
 * are read straight from the reflected constructor.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IJavaInvokable;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.util.List;
import java.util.stream.Stream;

public class IvyJavaConstructor extends IvyConstructor implements IJavaInvokable, IIvyJavaConstructor
{
  private final Constructor<?> constructor;

  public IvyJavaConstructor(Constructor<?> constructor, IIvyClass<?> type, List<IIvyClass<?>> parameterTypes)
  {
    // No help text is set for reflected constructors.
    super(type, parameterTypes, null);
    this.constructor = constructor;
  }

  @Override
  public Object newInstanceImpl(Object[] arguments) throws IvyScriptConstructorInvocationException
  {
    try
    {
      return this.constructor.newInstance(arguments);
    }
    catch(Throwable ex)
    {
      // Because Throwable is caught, a failure in the constructor body, an access problem and an
      // argument mismatch all reach the script as this exception, carrying this constructor and
      // its arguments.
      throw new IvyScriptConstructorInvocationException(this, arguments, ex);
    }
  }

  @Override
  public boolean isVarArgs()
  {
    return this.constructor.isVarArgs();
  }

  @Override
  public Class<?>[] getJavaArgumentTypes()
  {
    return this.constructor.getParameterTypes();
  }

  @Override
  public String getSimpleArgumentDescription()
  {
    return StaticHelper.getArgumentDescription(this.getArgumentTypes(), List.of(this.getJavaArgumentNames()), false, this.isVarArgs());
  }

  @Override
  public String[] getJavaArgumentNames()
  {
    // Parameter.getName yields real names only when the class carries parameter name data;
    // otherwise it yields placeholders such as arg0 and arg1.
    return Stream.of(this.constructor.getParameters()).map(Parameter::getName).toArray(String[]::new);
  }

  @Override
  public Class<?> getJavaReturnType()
  {
    // Taken from the constructed script type's Java class, not from the constructor itself.
    return this.getReturnType().getJavaClass();
  }

  @Override
  public Constructor<?> getJavaConstructor()
  {
    return this.constructor;
  }
}
