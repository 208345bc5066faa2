/*
 * Edits an attribute value in a property cell whose button opens a CMS browser and splices the
 * converted content object into the existing text. The text control's selection is tracked on
 * focus, mouse release and key release, and openDialogBox uses that range to pick which characters
 * the chosen value replaces. The old value always comes from the element's stored attribute. On
 * apply, the new value is passed to EscapeAttributeUtil only when it differs from that stored
 * value.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.cms;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.cms.CMSBrowserDialog;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.CMSBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.CellEditorButton;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.EscapeAttributeUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.jst.pagedesigner.properties.celleditors.EditableDialogCellEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

public class CMSDialogCellEditor extends EditableDialogCellEditor
{
  private IDOMElement fElement;
  private IPropertyPageDescriptor fAttribute;
  private Text fTextEditor;
  /**
   * Start (x) and end (y) of the last recorded text selection; doSetFocus resets it to cover the
   * whole text.
   */
  private Point fCurrentSelection;

  public CMSDialogCellEditor()
  {
    super();
  }

  public CMSDialogCellEditor(Composite parent, IPropertyPageDescriptor attribute, Element element)
  {
    super(parent);
    fElement = (IDOMElement) element;
    fAttribute = attribute;
  }

  @Override
  protected Object openDialogBox(Control control)
  {
    var oldValue = getOldValue();
    BrowserResult result = CMSBrowserDialog.browse(fTextEditor.getShell(), oldValue, fElement);
    // Example: old value "Hi there", recorded selection (3, 8) and converted value V give "Hi V".
    // A code of 3 yields an empty value, and any other code keeps the old value.
    if (result.code() == Window.OK)
    {
      String submitValue = CMSBindingUtil.convertCOToEL((ContentObject) result.object());
      return new StringBuilder(oldValue)
              .replace(fCurrentSelection.x, fCurrentSelection.y, submitValue)
              .toString();
    }
    else if (result.code() == 3)
    {
      // Remove
      return "";
    }
    else
    {
      // Cancel
      return oldValue;
    }
  }

  @Override
  protected void fireApplyEditorValue()
  {
    // Escape adjustment is skipped when there is no element, no value, or the value equals the
    // stored attribute, but the superclass apply runs in every case.
    if (fElement != null && getValue() != null
            && !getOldValue().equals(getValue()))
    {
      EscapeAttributeUtil.addjustForEscape(fElement, fAttribute, getValue().toString());
    }
    super.fireApplyEditorValue();
  }

  /**
   * Reads the stored attribute rather than the text control, so it reflects the last applied
   * value.
   */
  private String getOldValue()
  {
    return fElement.getAttribute(fAttribute.getAttributeName());
  }

  @Override
  protected Button createButton(Composite parent)
  {
    return CellEditorButton.createCMSCellButton(parent);
  }

  @Override
  protected Control createContents(Composite cell)
  {
    fTextEditor = (Text) super.createContents(cell);
    fTextEditor.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseUp(MouseEvent event)
      {
        // Recording on mouse and key release keeps the user's last click or selection available to
        // openDialogBox after the dialog button is pressed.
        fCurrentSelection = fTextEditor.getSelection();
      }
    });
    fTextEditor.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent event)
      {
        fCurrentSelection = fTextEditor.getSelection();
      }
    });
    return fTextEditor;
  }

  @Override
  protected void doSetFocus()
  {
    super.doSetFocus();
    // Defaults the range to the full text, e.g. (0, 5) for "hello", so a choice made before any
    // click or key press replaces the whole value.
    fCurrentSelection = new Point(0, getCurrentTextLength());
  }

  private int getCurrentTextLength()
  {
    return fTextEditor.getText().length();
  }
}
