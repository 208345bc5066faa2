/*
 * Parameter cell editor that changes two steps: the chosen browser result is run through
 * BindingUtil.getExpressionContent before it is spliced into the text, and the dialog is
 * preselected with the current value.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter;

import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class FilteredELParamDataDialogCellEditor extends ParamDataDialogCellEditor
{
  /**
   * Default constructor
   * @param parent
   * @param element
   */
  public FilteredELParamDataDialogCellEditor(Composite parent, Element element)
  {
    super(parent, element);
  }

  @Override
  protected String getResultString(Object result)
  {
    return BindingUtil.getExpressionContent(result.toString());
  }

  @Override
  protected String proceedValueForSelectionOnDialog()
  {
    // String.valueOf gives the text "null" rather than throwing when the value is null.
    return String.valueOf(getValue());
  }
}
