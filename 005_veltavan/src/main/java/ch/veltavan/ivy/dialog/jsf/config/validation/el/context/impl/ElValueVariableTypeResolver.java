/*
 * Resolves a local variable's type on each request by statically analysing its value expression
 * against the context passed in.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElStaticAnalyzer;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElLocalVariable;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

public record ElValueVariableTypeResolver(ElExpression valueExpression)
        implements ElLocalVariable.ElVariableTypeResolver {

  @Override
  public ElType resolveType(ElContext context) {
    var type = ElStaticAnalyzer.of(context).resolveElType(valueExpression);
    // A null from the analyzer is replaced by the context's object type.
    if (type == null) {
      return context.types().object();
    }
    return type;
  }
}
