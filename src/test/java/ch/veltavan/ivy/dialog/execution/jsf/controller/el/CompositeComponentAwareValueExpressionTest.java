/*
 * Checks value equality of the value expression wrapper. It equals itself and a second wrapper
 * around the same expression, with null as the first constructor argument in both.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import org.junit.jupiter.api.Test;

class CompositeComponentAwareValueExpressionTest {

  @Test
  void wrapperEqualsItselfAndWrapperOfSameExpression() {
    // The factory builds this without an EL context, and the literal is never evaluated.
    ValueExpression expression = ExpressionFactory.newInstance().createValueExpression("label", String.class);
    var wrapper = new CompositeComponentAwareValueExpression(null, expression);

    assertEquals(wrapper, wrapper);
    assertEquals(new CompositeComponentAwareValueExpression(null, expression), wrapper);
  }
}
