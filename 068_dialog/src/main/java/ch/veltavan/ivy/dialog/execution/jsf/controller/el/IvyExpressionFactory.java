/*
 * Wraps the EL expression factory so that value and method expressions it creates are bound to the
 * composite component being built at creation time. The component is read from MyFaces'
 * FaceletCompositionContext when the expression is created and handed to a CompositeComponentAware
 * wrapper, which pushes that component's id whenever the expression is later evaluated.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.myfaces.view.facelets.FaceletCompositionContext;

public class IvyExpressionFactory extends ExpressionFactoryWrapper {

  public IvyExpressionFactory(ExpressionFactory wrapped) {
    super(wrapped);
  }

  @Override
  public ValueExpression createValueExpression(ELContext context, String expression, Class<?> expectedType) {
    ValueExpression valueExpression = super.createValueExpression(context, expression, expectedType);
    // Captured now because later evaluation may happen after the composite component has left the
    // composition stack.
    UIComponent cc = getCompositeComponentFromStack();
    return new CompositeComponentAwareValueExpression(cc, valueExpression);
  }

  @Override
  public ValueExpression createValueExpression(Object instance, Class<?> expectedType) {
    // Expressions made from an object rather than EL text are wrapped too, so they also push an id
    // (null when no composite component is being built).
    ValueExpression valueExpression = super.createValueExpression(instance, expectedType);
    UIComponent cc = getCompositeComponentFromStack();
    return new CompositeComponentAwareValueExpression(cc, valueExpression);
  }

  @Override
  public MethodExpression createMethodExpression(ELContext context, String expression, Class<?> expectedReturnType,
          Class<?>[] expectedParamTypes) {
    MethodExpression methodExpression = super.createMethodExpression(context, expression, expectedReturnType,
            expectedParamTypes);
    UIComponent cc = getCompositeComponentFromStack();
    return new CompositeComponentAwareMethodExpression(cc, methodExpression);
  }

  private static UIComponent getCompositeComponentFromStack() {
    // No composition context when the expression is created outside facelet building; the wrapper
    // then carries a null id.
    FaceletCompositionContext compositionContext = FaceletCompositionContext.getCurrentInstance(FacesContext.getCurrentInstance());
    if (compositionContext != null) {
      return compositionContext.getCompositeComponentFromStack();
    }
    return null;
  }

}
