/*
 * Supplies a dialog field whose one smart button opens the logic-mapping browser.
 * createSmartButtons builds the button along with the field's toolbar. setElementContext then
 * enables the button only when the edited element resolves to a user dialog, and binds its clicks
 * to that element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.logic;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.LogicSmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.attrgroup.IElementContextable;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class LogicButtonDialogField extends AbstractSmartButtonDialogField
	implements IElementContextable
{
  private LogicSmartButton button;

  public LogicButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(attribute);
  }

  @Override
  protected void createSmartButtons(SmartButtonGroup smartButtonGroup)
  {
    // Kept in a field so setElementContext can reach it; it stays null until this method has run,
    // which the null check there covers.
    button = new LogicSmartButton(this, smartButtonGroup);
    // Replaces the default handler, which would also call dialogFieldApplied; here a selection
    // only sets the text, while unbind keeps its default.
    button.setSubmitHandler(value -> setText(value.toString()));
  }

  @Override
  public void setElementContext(final IDOMNode ancestor, final IDOMElement element)
  {
    if (button != null)
    {
      button.setEnabled(DataBindingUtil.getUserDialog(element) != null);
      button.register(element);
    }
  }
}
