/*
 * Lets the user pick a CMS content object and inserts it into the attribute editor as an
 * expression. browse returns a cancel result when the editor has no project. Otherwise it swaps in
 * a submit handler that inserts text rather than replacing the whole value, then opens the CMS
 * dialog with the current value and the selection rules for the source element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.cms.CMSBrowserDialog;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts.IAttributeEditorPart;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.DefaultSelectionRuleFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.IDefaultCMSPath;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.CMSBindingUtil;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

public class CMSBrowserAction extends SmartAction {

  public CMSBrowserAction(IAttributeEditorPart attributeInputText) {
    super(attributeInputText);
    Image cms16 = IconFactory.get(attributeInputText.getDisplay()).getCms16();
    setImageDescriptor(ImageDescriptor.createFromImage(cms16));
    setToolTipText("Insert CMS content object...");
  }

  @Override
  protected BrowserResult browse() {
    // With no project, no dialog opens and run sees a cancel code, so nothing is submitted or
    // unbound.
    if (openExternalFile()) {
      return new BrowserResult(Window.CANCEL, null);
    }
    // Set before run submits; the selection is cast to IContentObject, converted, and inserted at
    // the editor instead of overwriting its value.
    setSubmitHandler((value) -> {
      getParent().insert(CMSBindingUtil.convertCOToEL((IContentObject)value));
    });
    List<IDefaultCMSPath> selectionRule = DefaultSelectionRuleFactory.getAllRulesFor(getSourceElement());
    return CMSBrowserDialog.browse(getShell(), getParent().getValue(), getSourceElement(), selectionRule);
  }

  private boolean openExternalFile() {
    if (getEditor().getIvyProject() == null) {
      return true;
    }
    return false;
  }
}
