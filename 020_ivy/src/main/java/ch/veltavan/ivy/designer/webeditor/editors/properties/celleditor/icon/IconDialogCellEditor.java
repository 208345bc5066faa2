/*
 * Cell editor whose button opens an icon browser for the element being edited and turns the
 * browser's return code into the new cell value.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.icon;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.CellEditorButton;
import ch.veltavan.ivy.designer.webeditor.helpers.ImageHelper;

import org.eclipse.jface.window.Window;
import org.eclipse.jst.pagedesigner.properties.celleditors.EditableDialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Element;

/**
 * {@link IconDialogCellEditor} draws a CellEditor with an {@link IconBrowser}
 */
public class IconDialogCellEditor extends EditableDialogCellEditor
{

  /**
   * Given to every icon browser this editor opens, so the browser works in the context of this
   * element.
   */
  private Element fElement;

  public IconDialogCellEditor(Composite parent, Element element)
  {
    super(parent);
    this.fElement = element;
  }

  @Override
  protected Object openDialogBox(Control control)
  {
    // Kept so that cancelling, or any return code not handled below, leaves the cell unchanged.
    Object oldValue = getValue();
    IconBrowser iconBrowser = new IconBrowser(getControl().getShell(), fElement, String.valueOf(oldValue));
    switch (iconBrowser.open())
    {
      case Window.OK:
        String icon = iconBrowser.getIconAsCss();
        return icon;
      case Window.CANCEL:
        return oldValue;
      case 3: // icon removed in the browser
        // The new value is an empty string, not null, so the cell is cleared.
        return "";
      default:
        return oldValue;
    }
  }

  @Override
  protected Button createButton(Composite parent)
  {
    Image iconImage = ImageHelper.getIconBrowserImage(parent.getDisplay());
    Button browserButton = CellEditorButton.createCellButton(parent, SWT.PUSH | SWT.FLAT, iconImage);
    browserButton.setToolTipText("Insert icon...");
    // Without FX support the button is still shown but disabled, so the browser cannot be opened
    // from this cell.
    browserButton.setEnabled(WebEditor.hasFxSupport());
    return browserButton;
  }
}
