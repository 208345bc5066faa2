/*
 * Edits a logic-mapping attribute in a table cell: the cell's button opens a logic browser for the
 * element, and the dialog result becomes the new cell value. createButton builds and keeps the
 * browser button; the constructor swaps its image, clears its text and disables it when the
 * element has no user dialog. openDialogBox only shows an information message when the dialog
 * holds no logics, and otherwise opens the browser seeded with the current value. Protected hooks
 * for cancel, unbind, value and browser creation let subclasses change each outcome.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.logic;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.CellEditorButton;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.pagedesigner.properties.celleditors.EditableDialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class LogicDialogCellEditor extends EditableDialogCellEditor
{

  private final IDOMElement element;
  private final Composite parent;
  private Button browserButton;

  public LogicDialogCellEditor(Composite parent, IDOMElement element)
  {
    super(parent);
    this.parent = parent;
    this.element = element;
    setEnabledBrowserButton(element);
  }

  protected void setEnabledBrowserButton(IDOMElement element)
  {
    IUserDialog userDialog = DataBindingUtil.getUserDialog(element);
    if (userDialog == null)
    {
      setDisableContextToBrowserButton();
    }
  }

  protected void setDisableContextToBrowserButton()
  {
    browserButton.setImage(IconFactory.get().getIvyUserDialog16());
    browserButton.setText("");
    browserButton.setEnabled(false);
  }

  @Override
  protected Object openDialogBox(Control control)
  {
    // A null value becomes an empty string, and that is what gets passed on as the old value.
    String oldValue = getValue() == null ? "" : String.valueOf(getValue());

    if (isShowMessageDialog())
    {
      LogicBrowser.showInformation(parent.getShell());
    }
    else
    {
      LogicBrowser browser = createLogicBrowser(oldValue);
      // OK returns the chosen selection, and the unbind code returns an empty string. Cancel, or
      // any other code, falls through and returns the old value unchanged.
      switch (browser.open())
      {
        case Window.OK:
          Object selection = browser.getSelection();
          return applyValue(oldValue, selection);
        case Window.CANCEL:
          applyCancel();
          break;
        case 3: // unbind
          return applyUnbind();
      }
    }
    return oldValue;
  }

  protected boolean isShowMessageDialog()
  {
    return LogicMappingUtil.isNoLogicsInDialogContain(element);
  }

  protected void applyCancel()
  {
    //do nothing
  }

  protected String applyUnbind()
  {
    return "";
  }

  protected Object applyValue(String oldValue, Object selection)
  {
    // A selection whose text is empty keeps oldValue, so OK never clears the attribute; only the
    // unbind path yields an empty string.
    if (StringUtils.isNotEmpty(selection.toString()))
    {
      return selection.toString();
    }

    // keep old value
    return oldValue;
  }

  protected LogicBrowser createLogicBrowser(String oldValue)
  {
    return LogicBrowser.buildBrowser(parent.getShell(), element, oldValue);
  }

  @Override
  protected Button createButton(Composite parent)
  {
    Image img16 = IconFactory.get().getIvyUserDialog16();
    // Stored so setDisableContextToBrowserButton can later replace its image and text and disable
    // it.
    this.browserButton = CellEditorButton.createCellButton(parent, SWT.FLAT | SWT.PUSH, img16);
    this.browserButton.setToolTipText("Map event/method to action...");
    return this.browserButton;
  }

  public IDOMElement getElement()
  {
    return this.element;
  }

  public Composite getParent()
  {
    return this.parent;
  }

}
