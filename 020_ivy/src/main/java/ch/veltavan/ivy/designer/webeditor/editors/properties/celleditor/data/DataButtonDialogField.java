/*
 * Builds a property-page dialog field with one smart data button. Picking a value through the
 * button writes it into the field text and selects it. A later call to setElementContext enables
 * or disables the button for the edited element and registers that element with it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.data;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.util.DataClassBrowserBuilder;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.DataSmartButton;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton.SmartButtonGroup;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.attrgroup.IElementContextable;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

@SuppressWarnings("restriction")
public class DataButtonDialogField extends AbstractSmartButtonDialogField implements IElementContextable
{
  /**
   * Stays null until createSmartButtons has run, which is why setElementContext checks it before
   * use.
   */
  private DataSmartButton button; // aka attribute button

  public DataButtonDialogField(IPropertyPageDescriptor attribute)
  {
    super(attribute);
  }

  @Override
  protected void createSmartButtons(SmartButtonGroup smartButtonGroup)
  {
    createDataSmartButton(smartButtonGroup);
  }

  private void createDataSmartButton(SmartButtonGroup smartButtonGroup)
  {
    button = new DataSmartButton(this, smartButtonGroup);
    button.setSubmitHandler(e ->
    {
      // A null submission sets the text to null, and any other object is stored through
      // String.valueOf. selectAll then marks the whole new text.
      setText(e == null ? null : String.valueOf(e));
      selectAll();
    });
  }

  @Override
  public void setElementContext(IDOMNode ancestor, IDOMElement element)
  {
    if (button != null)
    {
      button.setEnabled(DataClassBrowserBuilder.canBuild(element));
      button.register(element);
    }
  }

}
