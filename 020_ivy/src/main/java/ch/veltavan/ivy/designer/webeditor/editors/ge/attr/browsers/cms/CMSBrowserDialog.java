/*
 * Opens a blocking content-management browser for picking a content object, with an extra Unbind
 * button on the left of the button bar. The static browse entry builds the initial selection from
 * the old binding value. That value is either a literal path starting with "/" or the last
 * content-object URI found inside EL expressions. It falls back to a rule-based default when the
 * value holds no URI or its object no longer exists. On OK the parent path of the chosen object is
 * stored as a dialog preference. The caller gets the return code and the last selected object,
 * where Unbind yields code UNBIND.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.cms;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorDialog;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorSelection;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.BrowserResult;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.IBrowserConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.DefaultSelectionQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.DefaultSelectionRuleFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.IDefaultCMSPath;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.HTMLDialogPreference;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.ELConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class CMSBrowserDialog extends ContentEditorDialog {
  private static final Logger LOGGER = Logger.getLogger(CMSBrowserDialog.class);
  /**
   * Read once when the button bar is built, so it must be set before open(); browse does this via
   * setUnbindEnable.
   */
  private boolean unbindEnable;

  public CMSBrowserDialog(Shell attrShell, ContentManagementSystem cms, ContentEditorSelection initSelection) {
    super(attrShell, cms, true, true, initSelection, true);
    setHelpAvailable(false);
    // Blocking makes open() return only after the dialog closes, so browse can read the return
    // code and selection right after it.
    setBlockOnOpen(true);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parentComp) {
    // Creating Unbind before the parent's buttons puts it first in the bar.
    createButtonUnbind(parentComp);
    super.createButtonsForButtonBar(parentComp);
  }

  private void createButtonUnbind(Composite parentComp) {
    ((GridLayout) parentComp.getLayout()).makeColumnsEqualWidth = false;
    ((GridData) parentComp.getLayoutData()).horizontalAlignment = SWT.FILL;

    // Registering the button under the UNBIND id routes its clicks to buttonPressed with that id.
    Button unbindButton = createButton(parentComp, IBrowserConstants.UNBIND, IBrowserConstants.BUTTON_UNBIND_TEXT, false);
    unbindButton.setToolTipText(IBrowserConstants.BUTTON_UNBIND_TOOLTIP);
    GridData layoutData = (GridData) unbindButton.getLayoutData();
    layoutData.horizontalAlignment = SWT.BEGINNING;
    // Left alignment plus grabbing the spare width keeps Unbind on the left and pushes the other
    // buttons right; this needs the unequal columns set above.
    layoutData.grabExcessHorizontalSpace = true;
    unbindButton.setEnabled(unbindEnable);
  }
  
  private void setUnbindEnable(boolean unbindEnable) {
    this.unbindEnable = unbindEnable;
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == IBrowserConstants.UNBIND) {
      unbindPressed();
    }
    else {
      super.buttonPressed(buttonId);
    }
  }

  private void unbindPressed() {
    // Code 3 lets callers tell Unbind apart from OK (0) and Cancel (1).
    setReturnCode(IBrowserConstants.UNBIND);
    close();
  }
  
  public static BrowserResult browse(Shell shell, String oldValue, Element element) {
    // A null rule list makes getInitSelection derive the rules from the element.
    return browse(shell, oldValue, element, null);
  }

  public static BrowserResult browse(Shell shell, String oldValue, Element element, List<IDefaultCMSPath> selectionRules) {
    // The content system is looked up by the process model version of the element's project.
    ContentManagementSystem cms = ContentManagementManager.instance().cms(BindingUtil.getIvyProject(element).getProcessModelVersion());
    ContentEditorSelection initSelection = getInitSelection(oldValue, element, selectionRules, cms);
    var dialog = new CMSBrowserDialog(shell, cms, initSelection);
    // Unbind is enabled only for a non-empty old value; "" or null leaves it disabled.
    dialog.setUnbindEnable(StringUtils.isNotEmpty(oldValue));
    int open = dialog.open();
    // Read for every return code, not only OK, so the result carries it after Cancel or Unbind
    // too.
    ContentObject selectedCO = dialog.getLastSelectedObject();
    if (open == Window.OK) {
      // Only a confirmed selection updates the remembered path.
      storeLastSelectedPath(element, selectedCO);
    }
    return new BrowserResult(open, selectedCO);
  }

  private static ContentEditorSelection getInitSelection(String oldValue, Element element,
          List<IDefaultCMSPath> selectionRules, ContentManagementSystem cms) {
    // Only null triggers the element's rules; an empty list is passed through as given.
    if (selectionRules == null) {
      List<IDefaultCMSPath> rules = DefaultSelectionRuleFactory.getAllRulesFor(element);
      return getOldSelection(cms, oldValue, rules);
    }
    return getOldSelection(cms, oldValue, selectionRules);
  }

  private static ContentEditorSelection getOldSelection(ContentManagementSystem cms, String oldValue, List<IDefaultCMSPath> selectionRules) {
    String oldUri = getLastCOUri(oldValue);
    // Example: old value "/Labels/Old" whose object was deleted yields a found-nothing result, so
    // the default URI from the rules is used instead.
    if (oldUri == null || ContentManagement.of(cms).findObject(oldUri).isEmpty()) {
      // old value is not set or CO pointed by the old Value doesn't exist anymore
      oldUri = DefaultSelectionQuery.getInitialURI(cms, selectionRules);
    }
    return ContentEditorDialog.createSelection(oldUri, null, cms);
  }

  /**
   * Returns a value starting with "/" unchanged; otherwise it scans every EL expression and every
   * content-object call inside it, keeping group 2 of the last match, so the last reference wins;
   * with no match, e.g. for "", it returns null.
   */
  private static String getLastCOUri(String value) {
    if (StringUtils.startsWith(value, "/")) {
      return value; // constant CO path
    }
    String result = null;
    Matcher elMatcher = ELConstants.EL_EXPRESSION.matcher(value);
    while (elMatcher.find()) {
      String expressionContent = elMatcher.group(1);
      Matcher coMatcher = ELConstants.CO_METHOD_PATTERN.matcher(expressionContent);
      while (coMatcher.find()) {
        result = coMatcher.group(2);
      }
    }
    return result;
  }

  private static void storeLastSelectedPath(Element srcElement, ContentObject selectedCO) {
    // Nothing is stored without both a source element and a selection.
    if (srcElement == null || selectedCO == null) {
      return;
    }
    try {
      // Keeps the folder of the selection, e.g. "/Labels/Buttons/Ok" becomes "/Labels/Buttons".
      IPath lastCMSPath = new Path(selectedCO.uri()).removeLastSegments(1);
      HTMLDialogPreference.getInstance(srcElement).setProperty("cmsLastSelectedPath", lastCMSPath);
    }
    catch (PersistencyException ex) {
      // The failure is only logged, so browse still returns its result.
      LOGGER.warn("Cannot store the last CMS selection: ", ex);
    }
  }

}
