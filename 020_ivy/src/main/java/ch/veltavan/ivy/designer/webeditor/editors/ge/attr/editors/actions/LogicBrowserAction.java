/*
 * Maps an event or method of the edited element to logic by opening a logic browser. The
 * constructor decides once, through initialize, whether the action is enabled, and subclasses
 * override initialize with their own test. On OK the selection's toString becomes the new value.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class LogicBrowserAction extends SmartAction {

  public LogicBrowserAction(IAttributeEditorPart inputLine) {
    super(inputLine);
    Display display = inputLine.getDisplay();
    Image logicImage = IconFactory.get(display).getIvyUserDialog16();
    setToolTipText("Map event/method to action...");
    setImageDescriptor(ImageDescriptor.createFromImage(logicImage));

    Element srcElement = inputLine.getAttributeEditor().getSourceElement();
    // Called from the constructor, so an override runs before the subclass constructor body and
    // must not rely on subclass fields.
    initialize(srcElement);
  }

  @Override
  protected BrowserResult browse() {
    // Unlike the base handler, this calls toString directly, so the selection must be non-null on
    // OK.
    setSubmitHandler((value) -> getParent().setValue(value.toString()));

    LogicBrowser dialog = LogicBrowser.buildBrowser(getShell(), getSourceElement(), getParent().getValue());
    return new BrowserResult(dialog.open(), dialog.getSelection());
  }

  protected void initialize(Element srcElement) {
    setEnabled(!LogicMappingUtil.isNoLogicsInDialogContain(srcElement));
  }
}
