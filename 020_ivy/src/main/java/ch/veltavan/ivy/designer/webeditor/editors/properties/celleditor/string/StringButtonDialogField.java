/*
 * Property field for plain string attributes that offers two smart buttons. The data button
 * inserts its submitted value as text, and the CMS button inserts its submitted content object as
 * an expression. Setting the element context registers the element with both buttons and enables
 * the data button only when a data class browser can be built for that element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.string;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util.DataClassBrowserBuilder;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.CMSBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.CMSSmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.DataSmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.attrgroup.IElementContextable;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class StringButtonDialogField extends AbstractSmartButtonDialogField implements IElementContextable
{
  private DataSmartButton dataButton;
  private CMSSmartButton cmsButton;
  
  public StringButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(attribute);
  }
  
  @Override
  protected void createSmartButtons(SmartButtonGroup smartButtonGroup)
  {
    createDataSmartButton(smartButtonGroup);
    cmsButton = new CMSSmartButton(this, smartButtonGroup);
    // The submitted object is cast to ContentObject, so this button must only submit content
    // objects.
    cmsButton.setSubmitHandler(o -> insertText(CMSBindingUtil.convertCOToEL((ContentObject)o)));
  }
  
  private void createDataSmartButton(SmartButtonGroup smartButtonGroup)
  {
    dataButton = new DataSmartButton(this, smartButtonGroup);
    dataButton.setSubmitHandler(o -> insertText(o == null ? null : String.valueOf(o)));
  }

  @Override
  public void setElementContext(IDOMNode ancestor, IDOMElement element)
  {
    // Both buttons are created together in createSmartButtons, so checking one of them guards
    // both. The CMS button's enabled state is left as it is.
    if (dataButton!=null)
    {
      dataButton.setEnabled(DataClassBrowserBuilder.canBuild(element));
      dataButton.register(element);
      cmsButton.register(element);
    }
  }
}
