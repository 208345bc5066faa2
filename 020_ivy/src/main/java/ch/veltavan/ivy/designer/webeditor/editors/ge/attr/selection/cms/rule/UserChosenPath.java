/*
 * Rule that reopens the CMS path last selected for the host element, as stored in its dialog
 * preferences.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.selection.cms.rule;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.HTMLDialogPreference;

import org.w3c.dom.Element;

public class UserChosenPath implements IDefaultCMSPath {

  private final Element hostElement;

  public UserChosenPath(Element srcElement) {
    this.hostElement = srcElement;
  }

  @Override
  public ContentObject getDefaultContentObject(ContentManagementSystem cms) {
    // Reads the "cmsLastSelectedPath" preference, with "" as the default when none is stored; the
    // rule returns null when no object exists at that path.
    String defaultURI = HTMLDialogPreference.getInstance(hostElement).getProperty(
            "cmsLastSelectedPath",
            "");
    return ContentManagement.of(cms).findObject(defaultURI).orElse(null);
  }

}
