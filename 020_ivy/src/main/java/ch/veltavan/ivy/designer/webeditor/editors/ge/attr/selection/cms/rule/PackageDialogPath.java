/*
 * Looks up the CMS folder named after the owning dialog's namespace and simple name.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;

public class PackageDialogPath implements IDefaultCMSPath {

  private static final String DEFAULT_URI_FORMAT = "/Dialogs/%s/%s";
  private final IUserDialog dialogOwner;

  public PackageDialogPath(IUserDialog dialogOwner) {
    this.dialogOwner = dialogOwner;
  }

  @Override
  public ContentObject getDefaultContentObject(ContentManagementSystem cms) {
    // Without an owning dialog this rule yields nothing, so the next rule is tried.
    if (dialogOwner == null) {
      return null;
    }
    // Example: namespace "a.b" and simple name "Form" give "a/b" and then "/Dialogs/a/b/Form".
    String packagePath = dialogOwner.getNamespace().replace(".", "/");
    String defaultURI = String.format(DEFAULT_URI_FORMAT, packagePath, dialogOwner.getSimpleName());
    return ContentManagement.of(cms).findObject(defaultURI).orElse(null);
  }
}
