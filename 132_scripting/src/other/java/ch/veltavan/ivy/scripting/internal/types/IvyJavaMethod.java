/*
 * Adapts a reflective Java method to a script method. invokeImpl repacks trailing arguments into
 * an array for varargs methods, calls the method by reflection and maps its result and exceptions
 * to scripting terms. Equality and hash code ignore the wrapped Method and combine the varargs
 * flag with the inherited member identity.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyMethod;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IvyJavaMethod extends IvyMethod implements IIvyJavaMethod {

  private Method fMethod;

  public IvyJavaMethod(IIvyClass<?> ownerType, Method method, IIvyClass<?> returnType,
          List<IIvyClass<?>> parameterTypes, VisibilityLevel visibilityLevel) {
    super(ownerType, method.getName(), returnType, parameterTypes, visibilityLevel, null);
    fMethod = method;
  }

  @Override
  public Object invokeImpl(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException {
    try {
      if (isVarArgs()) {
        // Script callers pass varargs elements flat. For f(String s, int... n) called with [s, 1,
        // 2, 3], newArgs has length 2, s is copied into slot 0, and the last three arguments
        // become a new int array of length 4 - 2 + 1 = 3 in slot 1; called with only [s], that
        // array is empty.
        Object[] newArgs = new Object[fMethod.getParameterTypes().length];
        System.arraycopy(arguments, 0, newArgs, 0, newArgs.length - 1);

        Object varArgs =
                Array.newInstance(getVarArgsType(), arguments.length - newArgs.length + 1);
        for (int i = 0; i < Array.getLength(varArgs); i++) {
          // Array.set unwraps each boxed value when the component type is primitive, such as int
          // for int[].
          Array.set(varArgs, i, arguments[newArgs.length - 1 + i]);
        }
        newArgs[newArgs.length - 1] = varArgs;

        arguments = newArgs;
      }

      Object result = fMethod.invoke(receiver, arguments);

      // A non-null result is returned as is, a null from a non-void method stays null, and a void
      // method yields the receiver.
      if (result != null) {
        return result;
      } else if (fMethod.getReturnType() != void.class) {
        return null;
      } else {
        return receiver;
      }
    } catch (InvocationTargetException ex) {
      // The exception thrown inside the Java method is unwrapped from InvocationTargetException;
      // for varargs calls the arguments reported are the repacked ones.
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex.getCause());
    } catch (Throwable ex) {
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
    }
  }

  private Class<?> getVarArgsType() {
    assert (fMethod.getParameterTypes() != null) && (fMethod.getParameterTypes().length >= 1) : "Must have at least one parameter";
    // The varargs parameter is the last one and is declared as an array; its component type, for
    // example int for int[], is the element type of the packed array.
    Class<?> clazz = fMethod.getParameterTypes()[fMethod.getParameterTypes().length - 1];
    assert (clazz.isArray()) : "Parameter type of var arg must be an array";
    return clazz.getComponentType();
  }

  @Override
  public boolean isVarArgs() {
    return fMethod.isVarArgs();
  }

  @Override
  public Method getJavaMethod() {
    return fMethod;
  }

  @Override
  public Class<?>[] getJavaArgumentTypes() {
    return fMethod.getParameterTypes();
  }

  @Override
  public Class<?> getJavaReturnType() {
    return fMethod.getReturnType();
  }

  @Override
  public boolean isStatic() {
    return Modifier.isStatic(fMethod.getModifiers());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    IvyJavaMethod other = (IvyJavaMethod) obj;
    // fMethod itself is not compared
    return new EqualsBuilder().append(isVarArgs(), other.isVarArgs()).appendSuper(super.equals(obj)).isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the same properties as equals, so equal methods get equal hash codes.
    return new HashCodeBuilder().append(isVarArgs()).appendSuper(super.hashCode()).toHashCode();
  }

}
