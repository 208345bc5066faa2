/*
 * Checks value equality of the method expression wrapper. A wrapper equals itself, and two
 * wrappers around the same expression object, both built with a null first argument, compare
 * equal.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.StandardELContext;

import org.junit.jupiter.api.Test;

class CompositeComponentAwareMethodExpressionTest {

  @Test
  void wrapperEqualsItselfAndWrapperOfSameExpression() {
    var factory = ExpressionFactory.newInstance();
    // A literal expression is enough because the test never invokes it; it only serves as the
    // wrapped object.
    MethodExpression expression = factory.createMethodExpression(new StandardELContext(factory), "done", String.class, new Class<?>[0]);
    var wrapper = new CompositeComponentAwareMethodExpression(null, expression);

    assertEquals(wrapper, wrapper);
    assertEquals(new CompositeComponentAwareMethodExpression(null, expression), wrapper);
  }
}
