/*
 * Delegating base for EL method expressions: each call goes to the expression from getWrapped(),
 * which a subclass supplies, so the subclass overrides only the calls it changes.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.MethodInfo;

/**
 * Method expression that passes every call on to the expression returned by {@link #getWrapped()}.
 * Subclasses override the calls they need to change.
 */
public abstract class MethodExpressionWraper extends MethodExpression // NOSONAR
{

  public abstract MethodExpression getWrapped();

  @Override
  public MethodInfo getMethodInfo(ELContext context) {
    return getWrapped().getMethodInfo(context);
  }

  @Override
  public Object invoke(ELContext context, Object[] params) {
    return getWrapped().invoke(context, params);
  }

  @Override
  public boolean isParametersProvided() {
    return getWrapped().isParametersProvided();
  }

  @Override
  public String getExpressionString() {
    return getWrapped().getExpressionString();
  }

  @Override
  public boolean isLiteralText() {
    return getWrapped().isLiteralText();
  }

  @Override
  public boolean equals(Object obj) {
    // Two wrappers are equal when their wrapped expressions are equal. Against any other object
    // the wrapped expression decides.
    if (obj instanceof MethodExpressionWraper other) {
      return getWrapped().equals(other.getWrapped());
    }
    return getWrapped().equals(obj);
  }

  @Override
  public int hashCode() {
    // Hashes like the wrapped expression, which keeps hashCode consistent with equals.
    return getWrapped().hashCode();
  }
}
