/*
 * Delegating base for EL expression factories: each method forwards to the factory given at
 * construction. A subclass therefore overrides only the calls it changes and inherits the platform
 * behaviour for the rest.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import java.lang.reflect.Method;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;

/**
 * Expression factory that passes every call on to the wrapped factory. Subclasses override the
 * calls they need to change.
 */
public class ExpressionFactoryWrapper extends ExpressionFactory {

  /**
   * Set once at construction; every forwarding call goes to this factory, so it must not be null.
   */
  private final ExpressionFactory wrapped;

  public ExpressionFactoryWrapper(ExpressionFactory wrapped) {
    this.wrapped = wrapped;
  }

  /**
   * Gives subclasses the original factory, so an override can still use the unchanged behaviour
   * for its own work.
   */
  public ExpressionFactory getWrapped() {
    return wrapped;
  }

  @Override
  public ValueExpression createValueExpression(ELContext context, String expression, Class<?> expectedType) {
    return wrapped.createValueExpression(context, expression, expectedType);
  }

  @Override
  public ValueExpression createValueExpression(Object instance, Class<?> expectedType) {
    return wrapped.createValueExpression(instance, expectedType);
  }

  @Override
  public MethodExpression createMethodExpression(ELContext context, String expression, Class<?> expectedReturnType,
          Class<?>[] expectedParamTypes) {
    return wrapped.createMethodExpression(context, expression, expectedReturnType, expectedParamTypes);
  }

  @Override
  public Object coerceToType(Object obj, Class<?> targetType) {
    // Type coercion is left to the wrapped factory, so conversions behave as in the platform's EL.
    return wrapped.coerceToType(obj, targetType);
  }

  @Override
  public ELResolver getStreamELResolver() {
    return wrapped.getStreamELResolver();
  }

  @Override
  public Map<String, Method> getInitFunctionMap() {
    return wrapped.getInitFunctionMap();
  }
}
