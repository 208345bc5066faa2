package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElStaticAnalyzer;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

/**
 * Resolves the type of variables that take a {@link ElType#elementType()} of a collection expression as their type.
 * Falls back to the object type if the expression or its element type cannot be resolved.
 */
public record ElCollectionValueVariableTypeResolver(ElExpression valueExpression) implements ElLocalVariable.ElVariableTypeResolver {

  @Override
  public ElType resolveType(ElContext context) {
    // Resolved against the given context, so the same variable can get different types in
    // different contexts.
    var type = ElStaticAnalyzer.of(context).resolveElType(valueExpression);
    if (type == null) {
      // the expression seems to be broken - just return the super type
      return context.types().object();
    }
    // If the resolved type has no element type, object is used as well, so the variable always
    // gets a type.
    type = type.elementType();
    if (type == null) {
      return context.types().object();
    }
    return type;
  }

}
