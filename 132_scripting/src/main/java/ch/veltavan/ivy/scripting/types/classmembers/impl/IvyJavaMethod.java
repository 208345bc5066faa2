/*
 * Exposes one reflected Java method to the scripting layer as a script method. invokeImpl first
 * packs the trailing script arguments into a typed array when the Java method is varargs, then
 * calls it by reflection. A non-null result is returned as is, null from a non-void method stays
 * null, and a void call returns the receiver itself. Every failure is wrapped in an
 * IvyScriptMethodInvocationException; for a failure inside the Java method, the wrapped cause is
 * the exception that method threw. Equality and hash add the varargs flag to what the base class
 * compares.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IvyJavaMethod extends IvyMethod implements IIvyJavaMethod
{
  private final Method method;

  public IvyJavaMethod(IIvyClass<?> ownerType, Method method, IIvyClass<?> returnType, List<IIvyClass<?>> parameterTypes)
  {
    super(ownerType, method.getName(), returnType, parameterTypes, "", Visibility.VISIBLE);
    this.method = method;
  }

  @Override
  public Object invokeImpl(Object receiver, Object[] arguments)
          throws IvyScriptMethodInvocationException
  {
    try
    {
      // Varargs repacking needs arguments.length to be at least the Java parameter count minus
      // one. For example, m(String, int...) called with ("a", 1, 2, 3) gives newArgs of length 2,
      // copies "a", and builds an int[3] holding 1, 2, 3. With no trailing arguments, the array is
      // empty.
      if (isVarArgs())
      {
        Object[] newArgs = new Object[method.getParameterTypes().length];
        System.arraycopy(arguments, 0, newArgs, 0, newArgs.length - 1);
        Object varArgs = Array.newInstance(getVarArgsType(), arguments.length - newArgs.length + 1);
        for (int i = 0; i < Array.getLength(varArgs); i++)
        {
          // For a primitive component type, Array.set unwraps the boxed value, so an Integer can
          // go into an int[].
          Array.set(varArgs, i, arguments[newArgs.length - 1 + i]);
        }
        newArgs[newArgs.length - 1] = varArgs;
        arguments = newArgs;
      }
      Object result = method.invoke(receiver, arguments);
      if (result != null)
      {
        return result;
      }
      else if (method.getReturnType() != Void.TYPE)
      {
        return null;
      }
      else
      {
        // Void Java methods hand back the receiver, so script calls on them can be chained.
        return receiver;
      }
    }
    catch (InvocationTargetException ex)
    {
      // Unwraps the reflection wrapper, so callers see the exception the Java method itself threw.
      // The recorded arguments are the repacked ones.
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex.getCause());
    }
    catch (Throwable ex)
    {
      // Catches reflection failures such as argument mismatches or access errors, as well as
      // Errors.
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
    }
  }

  private Class<?> getVarArgsType()
  {
    // Component type of the last parameter, for example int for an int[] parameter.
    Class<?> clazz = method.getParameterTypes()[method.getParameterTypes().length - 1];
    return clazz.getComponentType();
  }

  @Override
  public boolean isVarArgs()
  {
    return method.isVarArgs();
  }

  @Override
  public Method getJavaMethod()
  {
    return method;
  }

  @Override
  public Class<?>[] getJavaArgumentTypes()
  {
    return method.getParameterTypes();
  }

  @Override
  public String getSimpleArgumentDescription()
  {
    return StaticHelper.getArgumentDescription(getArgumentTypes(), List.of(getJavaArgumentNames()), false, isVarArgs());
  }

  @Override
  public String[] getJavaArgumentNames()
  {
    return Stream.of(method.getParameters()).map(Parameter::getName).toArray(String[]::new);
  }

  @Override
  public Class<?> getJavaReturnType()
  {
    return method.getReturnType();
  }

  @Override
  public boolean isStatic()
  {
    return Modifier.isStatic(method.getModifiers());
  }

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
    IvyJavaMethod other = (IvyJavaMethod) obj;
    return new EqualsBuilder().append(isVarArgs(), other.isVarArgs()).appendSuper(super.equals(obj)).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(isVarArgs()).appendSuper(super.hashCode()).toHashCode();
  }
}
