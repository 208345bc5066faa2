/*
 * Adapts a reflective Java constructor to the scripting constructor interface: script calls reach
 * newInstanceImpl, which invokes the wrapped Constructor, while the Java-facing getters report its
 * parameter types and varargs flag.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyJavaConstructor;
import ch.veltavan.ivy.scripting.types.IJavaInvokable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyConstructor;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;

import java.lang.reflect.Constructor;
import java.util.List;

public class IvyJavaConstructor extends IvyConstructor implements IJavaInvokable, IIvyJavaConstructor {

  private Constructor<?> constructor;

  public IvyJavaConstructor(Constructor<?> _constructor, JavaClass<?> type, List<IIvyClass<?>> parameterTypes) {
    // Visibility is derived from the constructor itself through VisibilityLevel.forConstructor.
    this(_constructor, type, parameterTypes, VisibilityLevel.forConstructor(_constructor));
  }

  public IvyJavaConstructor(Constructor<?> _constructor, IIvyClass<?> type, List<IIvyClass<?>> parameterTypes,
          VisibilityLevel visibilityLevel) {
    super(type, parameterTypes, visibilityLevel, null);
    // Checked only with assertions enabled: the script type must wrap exactly the class that
    // declares the constructor, so objects created here are of that type.
    assert (type.getJavaClass() == _constructor.getDeclaringClass()) : "Wrong signature of the constructor.";
    constructor = _constructor;
  }

  @Override
  public Object newInstanceImpl(Object[] arguments) throws IvyScriptConstructorInvocationException {
    try {
      // Any failure, including the InvocationTargetException that wraps an exception thrown by the
      // constructor body, is rethrown as the scripting exception with that throwable as its cause,
      // without unwrapping it.
      return constructor.newInstance(arguments);
    } catch (Throwable ex) {
      throw new IvyScriptConstructorInvocationException(this, arguments, ex);
    }
  }

  @Override
  public boolean isVarArgs() {
    return constructor.isVarArgs();
  }

  @Override
  public Class<?>[] getJavaArgumentTypes() {
    return constructor.getParameterTypes();
  }

  @Override
  public Class<?> getJavaReturnType() {
    // Taken from the script type's Java class rather than from the constructor, which has no
    // return type of its own.
    return getReturnType().getJavaClass();
  }

  @Override
  public Constructor<?> getJavaConstructor() {
    return constructor;
  }


}
