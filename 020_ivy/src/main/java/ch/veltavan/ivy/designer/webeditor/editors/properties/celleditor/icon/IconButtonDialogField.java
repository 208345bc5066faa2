/*
 * Property-sheet dialog field that adds one icon smart button to its button group and passes the
 * edited DOM element on to that button. createSmartButtons must run before setElementContext,
 * because setElementContext uses the button that createSmartButtons stores.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.icon;

import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.IconSmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.attrgroup.IElementContextable;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

@SuppressWarnings("restriction")
public class IconButtonDialogField extends AbstractSmartButtonDialogField implements IElementContextable
{
  /**
   * Set only in createSmartButtons and null until then; setElementContext passes only the element
   * to it and ignores the ancestor.
   */
  private IconSmartButton fSmartButton;

  public IconButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(attribute);
  }

  @Override
  protected void createSmartButtons(SmartButtonGroup smartButtonGroup)
  {
    fSmartButton = new IconSmartButton(this, smartButtonGroup);
  }

  @Override
  public void setElementContext(IDOMNode ancestor, IDOMElement element)
  {
    fSmartButton.register(element);
  }
}
