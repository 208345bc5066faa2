package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.net.UriBuilder;

import java.net.URI;

/**
 * Conversions between the URI of a page content object in the CMS and the URI under which the page
 * is requested over HTTP. A page whose name has no extension is requested with the content page
 * extension <code>.ivc</code>, e.g. CMS URI <code>/ProcessPages/Order/Form</code> is requested as
 * <code>/ProcessPages/Order/Form.ivc</code>; a name with an extension, e.g.
 * <code>Form.html</code>, is requested as it is.
 */
public final class PageConstants
{
  private static final String CONTENT_PAGE_EXTENSION = RequestExtension.CONTENT_PAGE_EXTENSION.getExtension();

  private PageConstants()
  {
  }

  /**
   * @param cmsUri the URI of a page content object
   * @return the URI under which the page is requested over HTTP
   */
  public static String convertCmsUriToHttpPageUri(String cmsUri)
  {
    String name = cmsUri.substring(cmsUri.lastIndexOf('/') + 1);
    if (name.contains("."))
    {
      return cmsUri;
    }
    return cmsUri + CONTENT_PAGE_EXTENSION;
  }

  /**
   * @param httpPageUri the URI under which a page is requested over HTTP
   * @return the URI of the page content object
   */
  public static String convertHttpPageUriToCmsUri(String httpPageUri)
  {
    if (httpPageUri.endsWith(CONTENT_PAGE_EXTENSION))
    {
      return httpPageUri.substring(0, httpPageUri.length() - CONTENT_PAGE_EXTENSION.length());
    }
    return httpPageUri;
  }

  /**
   * Creates the link to a process link of a process model version: the path segments are the
   * application's context path, "pro", the version name, the process id, the pid and the link
   * name; the task id is the query.
   *
   * @return a URI relative to the server
   */
  public static URI createProcessLinkUri(IProcessModelVersion pmv, String processLinkName, String processId, String pid, ITask task)
  {
    return UriBuilder.create()
            .path(pmv.getApplication().getContextPath())
            .path(RequestPrefixPath.PROCESS.getPrefixPath()).path(pmv.getVersionName())
            .path(processId).path(pid).path(processLinkName)
            .queryParam(ReservedRequestParameter.TASK_ID.getParameter(), task.getId())
            .toUri();
  }
}
