/*
 * Toolbar button that opens an icon browser started from the field's current value. It reports the
 * browser's return code together with the chosen icon in CSS form.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.helpers.ImageHelper;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.Element;

public class IconSmartButton extends SmartButton
{

  public IconSmartButton(AbstractSmartButtonDialogField dialogField, ToolBar toolBar)
  {
    super(dialogField, toolBar);
    Image iconImage = ImageHelper.getIconBrowserImage(getParent().getDisplay());
    setImage(iconImage);
    setToolTipText("Insert icon...");
    // Without FX support the button keeps its image and tooltip but is disabled.
    setEnabled(WebEditor.hasFxSupport());
  }

  @Override
  protected BrowserResult browse(Element element)
  {
    IconBrowser iconBrowser = new IconBrowser(getShell(), element, getValue());
    // getIconAsCss is read for every return code, so each result pairs the code with the icon
    // text, even after a cancel.
    return new BrowserResult(iconBrowser.open(), iconBrowser.getIconAsCss());
  }
}
