/*
 * Supplies the default-selection rules for an element, in the order DefaultSelectionQuery tries
 * them.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.DefaultRootPath;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.IDefaultCMSPath;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.PackageDialogPath;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule.UserChosenPath;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public final class DefaultSelectionRuleFactory {

  private DefaultSelectionRuleFactory() {}

  public static List<IDefaultCMSPath> getAllRulesFor(Element sourceElement) {
    // May be null; PackageDialogPath then returns no object instead of failing.
    IUserDialog srcDialog = DataBindingUtil.getUserDialog(sourceElement);
    UserChosenPath selectedPath = new UserChosenPath(sourceElement);
    PackageDialogPath packageDialogPath = new PackageDialogPath(srcDialog);
    DefaultRootPath defaultRoot = new DefaultRootPath();
    // Order sets priority: the last path the user picked, then the dialog's own folder, then the
    // root folder. Arrays.asList gives a fixed-size list.
    return Arrays.asList(selectedPath, packageDialogPath, defaultRoot);
  }
}
