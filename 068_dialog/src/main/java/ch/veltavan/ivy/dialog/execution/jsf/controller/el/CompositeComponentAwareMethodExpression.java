/*
 * Wraps a method expression so that, while its method info is read or it is invoked, the id of the
 * composite component it was created in sits on top of the stack kept by
 * IvyCompositeComponentContext. The id is worked out once, at construction. Each call pushes it,
 * delegates, and pops it in a finally block, so the stack stays balanced even when the call
 * throws.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import ch.veltavan.ivy.dialog.execution.jsf.component.IvyCompositeComponent;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.MethodInfo;
import javax.faces.component.UIComponent;

public class CompositeComponentAwareMethodExpression extends MethodExpressionWraper // NOSONAR
{

  private final MethodExpression wrapped;
  /**
   * Null when the component given at construction is null or not an IvyCompositeComponent; a null
   * id is still pushed, so readers of the stack see no composite component during the call.
   */
  private final String compositeComponentId;

  public CompositeComponentAwareMethodExpression(UIComponent compositeComponent, MethodExpression wrapped) {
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
  public MethodExpression getWrapped() {
    return wrapped;
  }

  @Override
  public MethodInfo getMethodInfo(ELContext context) {
    pushCompositeComponentToStack(context);
    try {
      return super.getMethodInfo(context);
    } finally {
      popCompositeComponentToStack(context);
    }
  }

  @Override
  public Object invoke(ELContext context, Object[] params) {
    pushCompositeComponentToStack(context);
    try {
      return super.invoke(context, params);
    } finally {
      popCompositeComponentToStack(context);
    }
  }

  @Override
  public String toString() {
    return "CompositeComponentAwareMethodExpression[" + getExpressionString() + "]";
  }

  private void pushCompositeComponentToStack(ELContext context) {
    // The context is looked up on every call from the ELContext passed in, so the push lands on
    // the stack of whichever request evaluates the expression.
    IvyCompositeComponentContext.getCurrentInstance(context).pushCompositeComponentToStack(compositeComponentId);
  }

  private static void popCompositeComponentToStack(ELContext context) {
    IvyCompositeComponentContext.getCurrentInstance(context).popCompositeComponentToStack();
  }

}
