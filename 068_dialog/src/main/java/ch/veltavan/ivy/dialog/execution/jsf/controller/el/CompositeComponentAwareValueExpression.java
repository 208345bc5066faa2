/*
 * Wraps a value expression so that every evaluating call (type, read-only check, get, set, value
 * reference) runs with the id of its originating composite component pushed on the
 * IvyCompositeComponentContext stack and popped in a finally block. Calls that only describe the
 * expression (expected type, expression string, literal check) and equality delegate straight to
 * the wrapped expression without touching the stack. The id is fixed at construction, so the
 * wrapper stays bound to one composite component for its whole life.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import ch.veltavan.ivy.dialog.execution.jsf.component.IvyCompositeComponent;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.el.ValueReference;
import javax.faces.component.UIComponent;

public class CompositeComponentAwareValueExpression extends ValueExpression // NOSONAR
{

  private final ValueExpression wrapped;
  /**
   * Null when the component given was null or not an IvyCompositeComponent; pushing null then
   * hides any enclosing composite component for the call.
   */
  private final String compositeComponentId;

  public CompositeComponentAwareValueExpression(UIComponent compositeComponent, ValueExpression wrapped) {
    this.compositeComponentId = toIdOrNull(compositeComponent);
    this.wrapped = wrapped;
  }

  private static String toIdOrNull(UIComponent compositeComponent) {
    if (compositeComponent instanceof IvyCompositeComponent ivyCompositeComponent) {
      return ivyCompositeComponent.getCompositeComponentId();
    }
    return null;
  }

  @Override
  public Class<?> getExpectedType() {
    // No push here, since the expected type is known without evaluating anything.
    return wrapped.getExpectedType();
  }

  @Override
  public Class<?> getType(ELContext context) {
    pushCompositeComponentToStack(context);
    try {
      return wrapped.getType(context);
    } finally {
      popCompositeComponentToStack(context);
    }
  }

  @Override
  public boolean isReadOnly(ELContext context) {
    pushCompositeComponentToStack(context);
    try {
      return wrapped.isReadOnly(context);
    } finally {
      popCompositeComponentToStack(context);
    }
  }

  @Override
  public void setValue(ELContext context, Object value) {
    pushCompositeComponentToStack(context);
    try {
      wrapped.setValue(context, value);
    } finally {
      popCompositeComponentToStack(context);
    }
  }

  @Override
  public Object getValue(ELContext context) {
    pushCompositeComponentToStack(context);
    try {
      return wrapped.getValue(context);
    } finally {
      popCompositeComponentToStack(context);
    }
  }

  @Override
  public ValueReference getValueReference(ELContext context) {
    pushCompositeComponentToStack(context);
    try {
      return wrapped.getValueReference(context);
    } finally {
      popCompositeComponentToStack(context);
    }
  }

  /**
   * Equality ignores the composite component id: two wrappers around equal expressions are equal
   * even if they came from different composite components. A wrapper compared with a plain
   * expression is equal when its wrapped expression is.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof CompositeComponentAwareValueExpression other) {
      return wrapped.equals(other.wrapped);
    }
    return wrapped.equals(obj);
  }

  @Override
  public int hashCode() {
    // Matches equals, which also compares only the wrapped expressions.
    return wrapped.hashCode();
  }

  @Override
  public String getExpressionString() {
    return wrapped.getExpressionString();
  }

  @Override
  public boolean isLiteralText() {
    return wrapped.isLiteralText();
  }

  private void pushCompositeComponentToStack(ELContext context) {
    IvyCompositeComponentContext.getCurrentInstance(context).pushCompositeComponentToStack(compositeComponentId);
  }

  private static void popCompositeComponentToStack(ELContext context) {
    IvyCompositeComponentContext.getCurrentInstance(context).popCompositeComponentToStack();
  }

}
