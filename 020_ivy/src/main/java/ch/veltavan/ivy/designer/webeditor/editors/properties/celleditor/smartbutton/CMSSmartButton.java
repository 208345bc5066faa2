/*
 * Adds a toolbar button that inserts a CMS content object into a smart-button dialog field. A
 * click runs the inherited run flow, which calls browse. browse passes the field's current text
 * and every default selection rule for the element to the CMS browser dialog. The base class then
 * submits or unbinds according to that dialog's result.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.smartbutton;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.cms.CMSBrowserDialog;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.DefaultSelectionRuleFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.IDefaultCMSPath;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.AbstractSmartButtonDialogField;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolBar;
import org.w3c.dom.Element;

public class CMSSmartButton extends SmartButton
{
  public CMSSmartButton(AbstractSmartButtonDialogField dialogField, ToolBar toolBar)
  {
    super(dialogField, toolBar);
    Image cmsImage = IconFactory.get(getDisplay()).getCms16();
    setImage(cmsImage);
    setToolTipText("Insert CMS content object...");
  }

  @Override
  protected BrowserResult browse(Element element)
  {
    String oldValue = getValue();
    List<IDefaultCMSPath> selectionRules = DefaultSelectionRuleFactory.getAllRulesFor(element);
    return CMSBrowserDialog.browse(getShell(), oldValue, element, selectionRules);
  }
}
