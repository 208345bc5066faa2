/*
 * Fallback rule that always points at the "/Dialogs" root folder, or null when the CMS lacks it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;

public class DefaultRootPath implements IDefaultCMSPath {

  @Override
  public ContentObject getDefaultContentObject(ContentManagementSystem cms) {
    return ContentManagement.of(cms).findObject("/Dialogs").orElse(null);
  }
}
