/*
 * Provides a text dialog field with a smart button for picking a content object. The picked object
 * is converted with CMSBindingUtil.convertCOToEL and inserted into the text, and focus then
 * returns to the field. The button is built in createSmartButtons and bound to the edited element
 * in setElementContext, so it must exist before the element context is set. On apply, the current
 * text is passed to EscapeAttributeUtil for the element and attribute before the superclass apply
 * runs.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.cms;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.CMSBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.CMSSmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.EscapeAttributeUtil;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.attrgroup.IElementContextable;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class CMSButtonDialogField extends AbstractSmartButtonDialogField
    implements IElementContextable
{
  private final IPropertyPageDescriptor fAttribute;
  private IDOMElement fElement;
  private CMSSmartButton fSmartButton;

  public CMSButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(attribute);
    fAttribute = attribute;
  }

  @Override
  protected void createSmartButtons(SmartButtonGroup smartButtonGroup)
  {
    fSmartButton = new CMSSmartButton(this, smartButtonGroup);
    // The handler gets the picked value as a plain Object and casts it to ContentObject.
    fSmartButton.setSubmitHandler(value ->
    {
      insertText(CMSBindingUtil.convertCOToEL((ContentObject) value));
      setFocus();
    });
  }

  @Override
  public void setElementContext(IDOMNode ancestor, IDOMElement element)
  {
    fElement = element;
    fSmartButton.register(element);
  }

  @Override
  public void dialogFieldApplied()
  {
    // Uses the element stored by setElementContext, so escaping works on the element that was last
    // registered.
    EscapeAttributeUtil.addjustForEscape(fElement, fAttribute, getText());
    super.dialogFieldApplied();
  }
}
