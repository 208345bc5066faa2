/*
 * Resolves a local variable to a type fixed at construction and returns it for every context; its
 * value expression is built from an empty string.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

public record ElStaticVariableTypeResolver(ElType type) implements ElLocalVariable.ElVariableTypeResolver {

  @Override
  public ElType resolveType(ElContext context) {
    // The context argument is not consulted.
    return type;
  }

  @Override
  public ElExpression valueExpression() {
    return ElExpression.of("");
  }
}
