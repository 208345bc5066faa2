/*
 * Resolves a page URI to a CMS content object and opens it in the CMS editor, or falls back to the
 * CMS view when no such page exists. call returns the content object's own URI when one was
 * opened, and otherwise the given page URI.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.open;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.swt.widgets.Shell;

public class OpenCmsEditor
{
  private static final String SLASH = "/";
  private final String pageUri;
  private final ContentManagementSystem cms;
  private final ProcessName process;
  private final boolean immutable;

  public OpenCmsEditor(ProcessName process, ContentManagementSystem cms, String pageUri, boolean immutable)
  {
    this.cms = cms;
    this.process = process;
    this.pageUri = pageUri;
    this.immutable = immutable;
  }

  public String call(Shell shell)
  {
    ContentObject contentObject = getPageContentObject();

    // In immutable mode a missing page only returns the URI, without opening any view.
    if (contentObject == null && immutable)
    {
      return pageUri;
    }

    if (StringUtils.isNotBlank(pageUri))
    {
      if (contentObject != null)
      {
        CmsHelper.openContentObjectEditor(shell, contentObject);
        return contentObject.uri();
      }
      else
      {
        CmsHelper.openOrBringToTopCmsView(shell);
      }
    }
    return pageUri;
  }

  private String getAbsolutePageUri(String uri)
  {
    if (StringUtils.isEmpty(uri))
    {
      return "";
    }
    if (!Strings.CS.startsWith(uri, SLASH) && !StringUtils.isEmpty(uri))
    {
      // Relative URIs are placed under the process's folder, e.g. "Page1" for process name "Proc"
      // becomes "/ProcessPages/Proc/Page1"; a URI starting with a slash is kept as is.
      return SLASH + "ProcessPages" +
              SLASH + process.getName() +
              SLASH + uri;
    }
    return uri;
  }

  private ContentObject getPageContentObject()
  {
    if (StringUtils.isNotBlank(pageUri))
    {
      String absoluteUri = getAbsolutePageUri(pageUri);
      var pageCo =  (ContentObject)cms.get(absoluteUri).orElse(null);
      // A folder at that path is not a page, so it counts as not found.
      if ((pageCo != null)
              && pageCo.meta().contentObjectType() != ContentObjectType.FOLDER)
      {
        return pageCo;
      }
    }
    return null;
  }
}
