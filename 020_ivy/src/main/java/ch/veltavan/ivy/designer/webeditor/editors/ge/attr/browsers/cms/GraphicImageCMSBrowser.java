/*
 * Opens a content management browser dialog for an image element and writes the chosen content
 * object back as name and library attributes. show defers the dialog to the display's event queue.
 * The dialog result then either commits a new name/library pair, removes both attributes, or
 * cancels, and in each of these cases the editor is closed so the controller's close listener
 * runs. The currently bound name is remembered only while the element's library is "ivy-cms", and
 * it is passed to the dialog.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.cms;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.AbstractAttributeBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.DefaultSelectionRuleFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.IDefaultCMSPath;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.HTMLDialogPreference;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class GraphicImageCMSBrowser extends AbstractAttributeBrowser {

  /**
   * Stays empty unless the element is bound to the ivy-cms library; passed to the dialog as the
   * current value.
   */
  private String fOldNameValue = "";

  private List<IDefaultCMSPath> fDefaultSelectionRules;
  private IIvyProject fIvyProject;

  public GraphicImageCMSBrowser(Composite parent, Element sourceElement) {
    super(parent.getShell(), sourceElement);
    fDefaultSelectionRules = DefaultSelectionRuleFactory.getAllRulesFor(sourceElement);
    fIvyProject = BindingUtil.getIvyProject(sourceElement);

    String libraryValue = sourceElement.getAttribute("library");
    if ("ivy-cms".equals(libraryValue)) {
      fOldNameValue = sourceElement.getAttribute("name");
    }

  }

  private void openCMSBrowserDialog() {
    // Without an Ivy project it returns before any dialog opens, and closeEditor is not called.
    if (fIvyProject == null) {
      return;
    }

    // The flag is true while the modal dialog runs; the finally block resets it even if browse
    // throws.
    this.setOpenModalDialog(true);

    try {
      BrowserResult result = CMSBrowserDialog.browse(getShell(), fOldNameValue, getSourceElement(), fDefaultSelectionRules);
      // Commit comes before close, so the commit listeners have received the values before the
      // controller's close listener formats and reconverts the node.
      if (result.getReturnCode() == Window.OK && result.getReturnObject() != null) {
        commitChoice((IContentObject) result.getReturnObject());
        closeEditor(ReturnCode.SUBMIT);
      } else if (result.getReturnCode() == 3) {
        // return code 3: the dialog asks to remove the current binding
        unbindChoices();
        // The attributes are removed directly from the element rather than through commit, and
        // SUBMIT still triggers reconversion.
        closeEditor(ReturnCode.SUBMIT);
      } else {
        // Also reached when OK returns a null object.
        closeEditor(ReturnCode.CANCEL);
      }
    } finally {
      setOpenModalDialog(false);
    }
  }  
  
  @Override
  public IIvyProject getIvyProject() {
    return fIvyProject;
  }

  @Override
  public void setValue(String value) {
    String libraryValue = getSourceElement().getAttribute("library");
    if ("ivy-cms".equals(libraryValue)) {
      fOldNameValue = value;
    }
  }
  
  private void unbindChoices() {
    getSourceElement().removeAttribute("name");
    getSourceElement().removeAttribute("library");
  }
  
  /**
   * Also stores the parent path of the chosen URI as the last selected path; for example, the URI
   * "/Images/logo" stores "/Images".
   */
  private void commitChoice(IContentObject contentObject) {
    Map<String, String> valueMap = new HashMap<>();
    valueMap.put("name", contentObject.getUri());
    valueMap.put("library", "ivy-cms");
    IPath lastContainURI = new Path(contentObject.getUri()).removeLastSegments(1);
    HTMLDialogPreference.getInstance(getSourceElement()).setProperty("cmsLastSelectedPath", lastContainURI);
    commit(valueMap);
  }

  @Override
  public void show() {
    // asyncExec returns at once, so editAttributes registers its listeners before the dialog opens
    // and can report a result.
    getShell().getDisplay().asyncExec(() -> openCMSBrowserDialog());
  }
}
