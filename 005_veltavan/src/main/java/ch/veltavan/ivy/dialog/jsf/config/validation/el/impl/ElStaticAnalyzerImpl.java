/*
 * Turns an EL expression string into a static type result by parsing it with the Apache EL
 * ExpressionBuilder and handing the AST to an ElTypeResolver bound to the shared context.
 * resolveElType is resolve reduced to the result's type.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElExpression;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElStaticAnalyzer;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl.ElContextImpl;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import jakarta.el.ELException;

import org.apache.el.lang.ExpressionBuilder;
import org.apache.el.parser.Node;

public class ElStaticAnalyzerImpl implements ElStaticAnalyzer {

  private final ElContextImpl context;

  public ElStaticAnalyzerImpl(ElContextImpl context) {
    this.context = context;
  }

  @Override
  public ElType resolveElType(ElExpression expression) throws ELException {
    var result = resolve(expression);
    return result.type();
  }

  @Override
  public Result resolve(ElExpression expression) {
    // The text is parsed again on every call; a syntax error surfaces as an unchecked ELException
    // from the parser.
    Node node = ExpressionBuilder.createNode(expression.expression());
    // A new resolver is created for every call, and only the context is shared across calls.
    return new ElTypeResolver(context).resolve(node);
  }
}
