/*
 * Expression that is true only while the control that workbench focus tracking reports as the
 * active focus control is the same instance as the control given here. IvyScriptEditorActions uses
 * it to limit command handlers to the script text widget.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Control;

public class FocusControlExpression extends Expression
{
  private Control fControl;

  public FocusControlExpression(Control control)
  {
    fControl = control;
  }

  public void collectExpressionInfo(ExpressionInfo info)
  {
    // Declaring this variable makes the handler service evaluate the expression again whenever the
    // focused control changes.
    info.addVariableNameAccess("activeFocusControl");
  }

  public EvaluationResult evaluate(IEvaluationContext context) throws CoreException
  {
    // Compares references, not equals, so an equal but different control never counts as focused.
    return EvaluationResult.valueOf(context.getVariable("activeFocusControl") == fControl);
  }


}
