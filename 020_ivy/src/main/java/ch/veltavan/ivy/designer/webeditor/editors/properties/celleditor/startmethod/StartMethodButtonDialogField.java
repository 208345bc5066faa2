/*
 * Supplies the smart button beside a start-method property field: when the base class asks for its
 * buttons, one start-method button is created whose submitted value replaces the field text. Each
 * new element context registers the element with that button and switches the button off when the
 * element has only the default start method.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.startmethod;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.logic.LogicButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.LogicSmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.StartMethodSmartButton;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class StartMethodButtonDialogField extends LogicButtonDialogField 
{
  private LogicSmartButton button;

  public StartMethodButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(attribute);
  }

  protected void createSmartButtons(SmartButtonGroup smartButtonGroup)
  {
    button = new StartMethodSmartButton(this, smartButtonGroup);
    button.setSubmitHandler(o -> setText(o.toString()));
  }
  
  public void setElementContext(IDOMNode ancestor, IDOMElement element)
  {
    // The button exists only after createSmartButtons has run, so a context set before that is
    // ignored.
    if (button!=null)
    {
      button.setEnabled(!LogicMappingUtil.isOnlyDefaultStartMethod(element));
      button.register(element);
    }
  }
}
