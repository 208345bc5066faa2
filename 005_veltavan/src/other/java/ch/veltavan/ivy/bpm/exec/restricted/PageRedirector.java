/*
 * Sends the client of the current task request to a page when execution reaches it. The target is
 * either the default end page or a named page, resolved as a CMS content page, a static faces view
 * or a process page. Each redirect lets the finished-tasks collector set its response headers
 * before the HTTP redirect is sent. I/O and resolution failures become BPM system errors. A built
 * URL may additionally be wrapped in a frame page. The injected request, task, response and
 * collector carry the state of the current request.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.exec.restricted.task.FinishedTasksCollector;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.PageConstants;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.StandardProcessType;
import ch.veltavan.ivy.workflow.standard.DefaultPagesConfigurator;
import ch.veltavan.util.net.UriBuilder;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.URI;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Redirector to redirect a {@link ITask} via a standard HTTP redirect
 * to a desired page.
 */
public class PageRedirector
{
  private static final String STATIC_VIEW_PATH = "view/";
  public static final String FACES_VIEW_PATH = "faces/view";
  public static final String IVY_FINISHED_TASKS_HEADER = "ivy-Finished-Tasks";
  public static final String IVY_RUNNING_TASK_HEADER = "ivy-Current-Running-Task";
  public static final String IVY_RESET_TASK_HEADER = "ivy-Reset-Task";
  public static final String IVY_PAGE_TYPE_HEADER = "ivy-Page-Type";

  @Inject
  private IProcessRequest processRequest;

  @Inject
  private ITask task;

  @Inject
  private IResponse response;

  @Inject
  private FinishedTasksCollector finishedTasksCollector;

  /**
   * Passed to the collector when setting headers, to tell the default end page apart from every
   * page reached through redirectToPage.
   */
  public enum RedirectPageType
  {
    DEFAULT_END_PAGE, CUSTOM_PAGE
  }

  public void redirectToDefaultEndPage()
  {
    // Only requests from an HTML client are redirected. Any other request returns without touching
    // the response.
    if (isHtmlRequest(this.processRequest))
    {
      URI defaultEndPage = getDefaultEndPage(getRelevantTaskIdForRedirection());
      setResponseHeadersAndSendRedirect(defaultEndPage.toASCIIString(), RedirectPageType.DEFAULT_END_PAGE);
    }
  }

  private URI getDefaultEndPage(long endedTaskId)
  {
    // Built from the security context path, not the unversionized path used for named pages, with
    // the ended task id as query parameter.
    return UriBuilder.create().path(this.task.getApplication().securityContext().contextPath())
            .path(DefaultPageConstants.AppPage.END.path)
            .queryParam("endedTaskId", endedTaskId)
            .toUri();
  }

  private long getRelevantTaskIdForRedirection()
  {
    Optional<Long> lastFinishedTaskId = this.finishedTasksCollector.getLastFinishedTaskId();
    // Prefers the last task finished during this request. The current task's id is used only when
    // the collector has none.
    return lastFinishedTaskId.orElse(this.task.getId());
  }

  private void setResponseHeadersAndSendRedirect(String redirectUri, RedirectPageType endpageType)
  {
    try
    {
      IHttpResponse httpResponse = RequestUtil.getHttpResponse(this.response);
      // Headers are set before sendRedirect, because the redirect commits the response and headers
      // added afterwards would not reach the client.
      this.finishedTasksCollector.setIvyResponseHeaders(endpageType);
      httpResponse.sendRedirect(redirectUri);
    }
    catch (IOException ex)
    {
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }

  public void redirectToPage(String pageName, IProcessElement processElement)
  {
    // Any HTTP request is redirected here, HTML client or not. Checked and unchecked failures
    // alike are rethrown as a BPM system error.
    if (isHttpRequest(this.processRequest))
    {
      try
      {
        evaluateAndRedirectToEndPage(pageName, processElement);
      }
      catch (Exception ex)
      {
        throw BpmSystemErrorBuilder.create().withCause(ex).build();
      }
    }
  }

  private void evaluateAndRedirectToEndPage(String pageName, IProcessElement processElement)
          throws RequestException
  {
    UriBuilder uriBuilder = UriBuilder.create()
            .path(this.processRequest.getApplication().unversionizedContextPath());
    // A null or empty name leads to the project's auto page, page/<project>/ followed by the
    // content page extension.
    if (StringUtils.isEmpty(pageName))
    {
      appendPathForAutoPage(uriBuilder);
    }
    else
    {
      pageName = cleanPageName(pageName);

      // The extension picks the route: the content page extension resolves through the CMS, xhtml
      // goes to a faces view, and anything else becomes page/<project>/<name>.
      if (RequestExtension.getRequestExtension(pageName) == RequestExtension.CONTENT_PAGE_EXTENSION)
      {
        appendPathForContentProcessPage(uriBuilder, pageName, processElement);
      }
      else if (RequestExtension.getRequestExtension(pageName) == RequestExtension.XHTML_EXTENSION)
      {
        appendPathForStaticPage(pageName, uriBuilder);

        String url = embedInFrameUrl(uriBuilder.toUri().toASCIIString());
        this.setResponseHeadersAndSendRedirect(url, RedirectPageType.CUSTOM_PAGE);
        // Static views return early and so carry none of the task, process or pid query
        // parameters.
        return;
      }
      else
      {
        appendPathForProcessPage(pageName, uriBuilder);
      }
    }

    // Auto, content and process pages all get the task id, the process guid and the element's raw
    // pid as reserved query parameters.
    uriBuilder.queryParam(ReservedRequestParameter.TASK_ID.getParameter(),
            this.task.getId());
    uriBuilder.queryParam(ReservedRequestParameter.PROCESS_ID.getParameter(),
            processElement.getId().getProcessGuid());
    uriBuilder.queryParam(ReservedRequestParameter.PID.getParameter(),
            processElement.getId().getRawPid());

    String url = embedInFrameUrl(uriBuilder.toUri().toASCIIString());
    this.setResponseHeadersAndSendRedirect(url, RedirectPageType.CUSTOM_PAGE);
  }

  private void appendPathForAutoPage(UriBuilder redirectUri)
  {
    redirectUri.path("page");
    redirectUri.path(this.processRequest.project().name());
    redirectUri.path(RequestExtension.CONTENT_PAGE_EXTENSION.getExtension());
  }

  private String cleanPageName(String pageName)
  {
    // Turns "sub\page.xhtml" into "sub/page.xhtml" before the extension check and path building.
    return pageName.replace('\\', '/');
  }

  private void appendPathForContentProcessPage(UriBuilder redirectUri, String pageName,
          IProcessElement processElement) throws RequestException
  {
    // Remove file extension
    int index = pageName.lastIndexOf('.');
    // Only the text after the last dot is cut, so "page.x.y" becomes "page.x".
    if (index >= 0)
    {
      pageName = pageName.substring(0, index);
    }

    String processName = processElement.getTopLevelProcess().getName();
    // Names starting with a slash are kept as absolute CMS paths. Otherwise, "Start" in top-level
    // process "Order" becomes "/ProcessPages/Order/Start".
    pageName = getProcessPageCmsUri(pageName, processName);
    ContentObject contentObject = getContentObject(pageName);
    // An object that exists but has no values counts as not found and raises a not-found request
    // exception naming the CMS uri.
    if (contentObject != null && !contentObject.values().isEmpty())
    {
      redirectUri.path("page");

      // The project segment comes from the project owning the CMS in which the object was found,
      // not from the request's project as for the other page kinds.
      appendProcessModelVersionPath(redirectUri, contentObject);

      redirectUri.path(PageConstants.convertCmsUriToHttpPageUri(pageName));
    }
    else
    {
      throw RequestExceptionBuilder.notFound(this.processRequest, this.response)
              .message("The content object '${cmsUri}' was not found.")
              .messageContentPath("ContentObject/NotFound")
              .replace("cmsUri", pageName)
              .build();
    }
  }

  private void appendPathForProcessPage(String pageName, UriBuilder redirectUri)
  {
    redirectUri.path("page");
    redirectUri.path(this.processRequest.project().name());
    redirectUri.path(pageName);
  }

  private void appendPathForStaticPage(String pageName, UriBuilder redirectUri)
  {
    // Remove a leading 'view/' segment from the page name.
    redirectUri.path(FACES_VIEW_PATH);
    redirectUri.path(this.processRequest.project().name());
    // removeStart is case-sensitive and leaves names without the prefix unchanged. Example:
    // "view/Form.xhtml" yields faces/view/<project>/Form.xhtml.
    redirectUri.path(Strings.CS.removeStart(pageName, STATIC_VIEW_PATH));
  }

  private void appendProcessModelVersionPath(UriBuilder redirectUri, ContentObject contentObject)
  {
    Project project = ContentManagementManager.project(contentObject.cms());
    redirectUri.path(project.name());
  }

  private String getProcessPageCmsUri(String pageName, String processName)
  {
    if (pageName.startsWith("/"))
    {
      // absolute CMS path
      return pageName;
    }
    else
    {
      return "/ProcessPages/" + processName + "/" + pageName;
    }
  }

  private ContentObject getContentObject(String pageName)
  {
    ContentManagementSystem cms = ContentManagementManager.current();
    // A missing object becomes null, which the caller reports as not found.
    return ContentManagement.of(cms).findObject(pageName).orElse(null);
  }

  private static boolean isHtmlRequest(IRequest request)
  {
    if (isHttpRequest(request) && ((IHttpRequest) request).originatesFromHtmlClient())
    {
      return true;
    }
    return false;
  }

  private static boolean isHttpRequest(IRequest request)
  {
    return request instanceof IHttpRequest;
  }

  private String embedInFrameUrl(String endPageUrl)
  {
    return embedUrlInFrame(this.processRequest, endPageUrl, this.task.getId());
  }

  /**
   * The request must be an HTTP request, since it is cast to IHttpRequest. When embedding is
   * requested, a default frame page start from another process model version wraps the URL with
   * relativeUrl and runningTaskId. Failing that, dev mode wraps it in the developer workflow UI
   * frame. Otherwise the URL comes back unchanged.
   */
  public static String embedUrlInFrame(ProjectRequest request, String url, long taskId)
  {
    // only embed when explicitly requested via the url parameter 'embedInFrame'
    if (((IHttpRequest) request).getHttpServletRequest().getParameter("embedInFrame") == null)
    {
      return url;
    }
    Optional<IProcessStart> start = Sudo.get(() -> DefaultPagesConfigurator.of(request.getApplication()).findProcessStart(StandardProcessType.DefaultFramePage));
    // A frame page start belonging to the requesting project's own process model version is not
    // used for wrapping.
    if (start.isPresent() && !start.get().getProcessModelVersion().equals(IWorkflowProcessModelVersion.of(request.project())))
    {
      return start.get().getLink()
              .queryParam("relativeUrl", url)
              .queryParam("runningTaskId", String.valueOf(taskId))
              .getRelative();
    }
    var securityContext = request.getSecurityContext();
    if (securityContext.isDevMode())
    {
      return resolveFramedDevTaskUrl(securityContext, request, url);
    }

    return url;
  }

  private static String resolveFramedDevTaskUrl(ISecurityContext securityContext, ProjectRequest request, String url)
  {
    // In dev mode only a task request can escape the frame. Every other request gets the frame
    // path with the URL as taskUrl.
    if (request instanceof TaskRequest taskRequest)
    {
      var task = taskRequest.getTask();
      if (task != null && shouldEscapeFrame(task))
      {
        return url;
      }
    }
    return jakarta.ws.rs.core.UriBuilder.fromPath(DevWfUiUrlPath.toFramePath(securityContext)).queryParam("taskUrl", url).toString();
  }

  private static boolean shouldEscapeFrame(ITask task)
  {
    // The task's field decides first. Only when it is not "false" does the business case's field
    // count, so a task value "true" does not override a case value "false".
    var taskEmbeddedCustomField = task.customFields().stringField("embedInFrame").getOrNull();
    if ("false".equals(taskEmbeddedCustomField))
    {
      return true;
    }
    var caseEmbeddedCustomField = task.getCase().getBusinessCase().customFields().stringField("embedInFrame").getOrNull();
    return "false".equals(caseEmbeddedCustomField);
  }
}
