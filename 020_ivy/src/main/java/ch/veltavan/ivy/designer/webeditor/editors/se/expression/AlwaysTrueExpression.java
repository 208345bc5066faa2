/*
 * Expression that evaluates to true for any context, while reporting a dependency on the
 * activeFocusControl variable, so the evaluation framework treats it as focus-sensitive even
 * though its result never changes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.expression;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;

public class AlwaysTrueExpression extends Expression {

  @Override
  public EvaluationResult evaluate(IEvaluationContext context) throws CoreException {
    return EvaluationResult.valueOf(true);
  }

  @Override
  public void collectExpressionInfo(ExpressionInfo info) {
    info.addVariableNameAccess("activeFocusControl");
  }
}
