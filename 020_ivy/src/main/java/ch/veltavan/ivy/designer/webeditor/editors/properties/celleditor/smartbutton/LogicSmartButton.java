/*
 * Adds a toolbar button that maps an event or method to a logic action. browse opens a logic
 * browser built for the element and seeded with the field's current text. It returns the browser's
 * code and selection for the inherited run flow to submit or unbind.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.LogicMappingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.Element;

public class LogicSmartButton extends SmartButton
{
  public LogicSmartButton(AbstractSmartButtonDialogField dialogField, ToolBar toolBar)
  {
    super(dialogField, toolBar);
    Image attributeImage = IconFactory.get(getDisplay()).getIvyUserDialog16();
    setImage(attributeImage);
    setToolTipText("Map event/method to action...");
  }

  @Override
  protected BrowserResult browse(Element element)
  {
    // When the dialog has no logics, only an information message is shown, and the cancel result
    // keeps the field unchanged.
    if (LogicMappingUtil.isNoLogicsInDialogContain(element))
    {
      LogicBrowser.showInformation(getShell());
      return new BrowserResult(Window.CANCEL, null);
    }
    LogicBrowser browser = LogicBrowser.buildBrowser(getShell(), element, getValue());
    return new BrowserResult(browser.open(), browser.getSelection());
  }

}
