/*
 * Opens the CMS editor for a page content object named by a URI and returns the URI the field
 * should hold afterwards. A relative URI is resolved under /ProcessPages/ plus the process name.
 * Only FILE objects count as found. A found object opens in its editor and its URI is returned.
 * When none is found, a mutable project with a non-blank URI gets the CMS view brought up instead,
 * and every path other than a found object returns the URI unchanged.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.end;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

public class OpenCmsEditor {

  private static final String SLASH = "/";
  private String pageUri;
  private final ContentManagementSystem cms;
  private final ProcessName process;
  private boolean immutable;

  public OpenCmsEditor(ProcessName process, ContentManagementSystem cms, String pageUri,
          boolean immutable) {

    this.cms = cms;
    this.process = process;
    this.pageUri = pageUri;
    this.immutable = immutable;
  }

  public String call(Shell shell) {
    var contentObject = getPageContentObject();
    // With no matching object in an immutable project, the method returns at once and the CMS view
    // is not shown.
    if (contentObject == null && immutable) {
      return pageUri;
    }
    if (StringUtils.isNotBlank(pageUri)) {
      if (contentObject != null) {
        CmsHelper.openContentObjectEditor(shell, contentObject);
        return contentObject.uri();
      }
      else {
        CmsHelper.openOrBringToTopCmsView(shell);
      }
    }
    return pageUri;
  }

  /**
   * For process name "Order", "end" becomes "/ProcessPages/Order/end"; "/x/end" is returned as
   * given, and an empty URI gives "".
   */
  private String getAbsolutePageUri(String uri) {
    if (StringUtils.isEmpty(uri)) {
      return "";
    }
    if (!StringUtils.startsWith(uri, SLASH) && !StringUtils.isEmpty(uri)) {
      return new StringBuilder("/ProcessPages/")
              .append(process.getName())
              .append(SLASH)
              .append(uri)
              .toString();
    }
    return uri;
  }

  private ContentObject getPageContentObject() {
    if (StringUtils.isNotBlank(pageUri)) {
      var absoluteUri = getAbsolutePageUri(pageUri);
      var pageCo = cms.get(absoluteUri).orElse(null);
      // An object of any other type is treated as not found.
      if (pageCo != null &&
          pageCo.meta().contentObjectType() == ContentObjectType.FILE) {
        return pageCo;
      }
    }
    return null;
  }
}
