/*
 * Opens an icon browser seeded with the attribute's trimmed text and returns the chosen icon as
 * CSS. SmartAction's default submit handler writes that CSS into the editor on OK. The action is
 * enabled only when the web editor reports Fx support.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.helpers.ImageHelper;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class IconBrowserAction extends SmartAction {

  public IconBrowserAction(IAttributeEditorPart inputLine) {
    super(inputLine);

    Image iconImage = ImageHelper.getIconBrowserImage(inputLine.getDisplay());
    setImageDescriptor(ImageDescriptor.createFromImage(iconImage));
    setToolTipText("Insert icon...");
    setEnabled(WebEditor.hasFxSupport());
  }

  @Override
  protected BrowserResult browse() {
    // getValue must not return null here, since trim is called on it.
    String textOnInputText = getParent().getValue().trim();
    IconBrowser iconDialog = new IconBrowser(getShell(), getSourceElement(), textOnInputText);
    int open = iconDialog.open();
    return new BrowserResult(open, iconDialog.getIconAsCss());
  }

}
