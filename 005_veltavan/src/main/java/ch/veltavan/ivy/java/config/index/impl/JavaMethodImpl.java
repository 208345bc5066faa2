/*
 * Adapts a reflected Method to the JavaMethod view of the index. Each accessor reads the wrapped
 * method on each call and wraps the answer in a new index object, such as JavaClassInfoImpl,
 * JavaParameterImpl or JavaTypeVariableImpl. Nothing is cached, so two calls give two distinct
 * wrappers.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaAnnotations;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaParameter;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps a Method. returnType() is the erased class, while genericReturnType() keeps type variables
 * and arguments.
 */
public class JavaMethodImpl implements JavaMethod {

  private final Method method;

  public JavaMethodImpl(Method method) {
    this.method = method;
  }

  @Override
  public String name() {
    return method.getName();
  }

  @Override
  public JavaClassInfo returnType() {
    return new JavaClassInfoImpl(method.getReturnType());
  }

  @Override
  public JavaType genericReturnType() {
    return JavaType.of(method.getGenericReturnType());
  }

  @Override
  public List<JavaParameter> parameters() {
    // Parameters keep their declaration order; the cast widens each implementation to the
    // interface type so that toList yields List<JavaParameter>.
    return Arrays.stream(method.getParameters())
            .map(JavaParameterImpl::new)
            .map(JavaParameter.class::cast)
            .toList();
  }

  @Override
  public List<JavaTypeVariable> typeParameters() {
    return Arrays.stream(method.getTypeParameters())
            .map(JavaTypeVariableImpl::new)
            .map(JavaTypeVariable.class::cast)
            .toList();
  }

  @Override
  public boolean isSynthetic() {
    return method.isSynthetic();
  }

  @Override
  public boolean isBridge() {
    return method.isBridge();
  }

  @Override
  public boolean isVarArgs() {
    return method.isVarArgs();
  }

  /**
   * Static is read from the modifier bits, because Method has no direct flag for it.
   */
  @Override
  public boolean isStatic() {
    return Modifier.isStatic(method.getModifiers());
  }

  @Override
  public JavaClassInfo declaringClass() {
    // For an inherited method this is the class that declares it, not the class it was looked up
    // on.
    return new JavaClassInfoImpl(method.getDeclaringClass());
  }

  @Override
  public JavaAnnotations annotations() {
    return new JavaAnnotationsImpl(method);
  }

}
