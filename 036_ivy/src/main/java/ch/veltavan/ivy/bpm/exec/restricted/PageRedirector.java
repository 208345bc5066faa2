/*
 * Builds a redirect URL for the current process request and sends it as an HTTP redirect, either
 * to the application's default end page or to a named page chosen by its extension. The injected
 * request, task, response and finished-task collector are shared by all methods. Both public
 * redirect paths end in setResponseHeadersAndSendRedirect, which has the collector set the ivy
 * response headers before sendRedirect is called. Named pages resolve to a content-management
 * page, a static faces view or a process page; all but static views get task, process and pid
 * query parameters. Custom-page URLs pass through embedUrlInFrame, which may wrap them in a
 * default frame page or a dev frame path when the request carries an embedInFrame parameter.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.exec.restricted.task.FinishedTasksCollector;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.PageConstants;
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
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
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
 * This class redirects to the given page.
 *
 */
@SuppressWarnings("restriction")
public class PageRedirector {

  private static final String STATIC_VIEW_PATH = "view/";
  private static final String FACES_VIEW_PATH = "faces/view";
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
   * Tells the finished-task collector which kind of page the redirect targets when it sets the ivy
   * response headers.
   */
  public enum RedirectPageType {
    DEFAULT_END_PAGE,
    CUSTOM_PAGE
  }

  /**
   * Redirects only when the request is HTTP and comes from an HTML client; otherwise it returns
   * without touching the response and without framing.
   */
  public void redirectToDefaultEndPage() {
    if (isHtmlRequest(processRequest)) {
      URI defaultEndPage = getDefaultEndPage(getRelevantTaskIdForRedirection());
      setResponseHeadersAndSendRedirect(defaultEndPage.toASCIIString(), RedirectPageType.DEFAULT_END_PAGE);
    }
  }

  /**
   * Yields <contextPath>/<end page path>?endedTaskId=<id>, for example endedTaskId=42 when the
   * relevant task id is 42.
   */
  private URI getDefaultEndPage(long endedTaskId) {
    return UriBuilder.create()
        .path(task.getApplication().getContextPath())
        .path(DefaultPageConstants.AppPage.END.path)
        .queryParam("endedTaskId", endedTaskId)
        .toUri();
  }

  /**
   * Prefers the id of the last task the collector recorded as finished; when none is recorded it
   * falls back to the injected task's id.
   */
  private long getRelevantTaskIdForRedirection() {
    Optional<Long> lastFinishedTaskId = finishedTasksCollector.getLastFinishedTaskId();
    return lastFinishedTaskId.orElse(task.getId());
  }

  /**
   * Headers are set before sendRedirect so they go out with the redirect; an IOException is
   * rethrown as a BPM system error.
   */
  private void setResponseHeadersAndSendRedirect(String redirectUri, RedirectPageType endpageType) {
    try {
      IHttpResponse httpResponse = RequestUtil.getHttpResponse(response);
      finishedTasksCollector.setIvyResponseHeaders(endpageType);
      httpResponse.sendRedirect(redirectUri);
    } catch (IOException ex) {
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }

  /**
   * Non-HTTP requests are ignored. Any exception, including the not-found RequestException for a
   * missing content object, is wrapped into a BPM system error.
   */
  public void redirectToPage(String pageName, IProcessElement processElement) {
    if (isHttpRequest(processRequest)) {
      try {
        evaluateAndRedirectToEndPage(pageName, processElement);
      } catch (Exception ex) {
        throw BpmSystemErrorBuilder.create().withCause(ex).build();
      }
    }
  }

  /**
   * A null or empty pageName gives the auto page. Otherwise the extension picks a content page, an
   * XHTML static view or a plain process page. Static views return early and so skip the task,
   * process and pid query parameters appended below.
   */
  private void evaluateAndRedirectToEndPage(String pageName, IProcessElement processElement)
      throws RequestException {

    var uriBuilder = UriBuilder.create()
        .path(processRequest.getApplication().getContextPath());

    if (StringUtils.isEmpty(pageName)) {
      appendPathForAutoPage(uriBuilder);
    }
    else {
      pageName = cleanPageName(pageName);
      if (RequestExtension.getRequestExtension(pageName) == RequestExtension.CONTENT_PAGE_EXTENSION) {
        appendPathForContentProcessPage(uriBuilder, pageName, processElement);
      }
      else if (RequestExtension.getRequestExtension(pageName) == RequestExtension.XHTML_EXTENSION) {
        appendPathForStaticPage(pageName, uriBuilder);
        String url = embedInFrameUrl(uriBuilder.toUri().toASCIIString());
        setResponseHeadersAndSendRedirect(url, RedirectPageType.CUSTOM_PAGE);
        return;
      }
      else {
        appendPathForProcessPage(pageName, uriBuilder);
      }
    }

    // The task id, the process GUID and the raw pid of the element are appended to every target
    // except static views.
    uriBuilder.queryParam(ReservedRequestParameter.TASK_ID.getParameter(), task.getId());
    uriBuilder.queryParam(ReservedRequestParameter.PROCESS_ID.getParameter(),
            processElement.getId().getProcessGuid());
    uriBuilder.queryParam(ReservedRequestParameter.PID.getParameter(), processElement.getId().getRawPid());

    // Framing, when requested, wraps the complete URL including the query parameters just added.
    String url = embedInFrameUrl(uriBuilder.toUri().toASCIIString());
    setResponseHeadersAndSendRedirect(url, RedirectPageType.CUSTOM_PAGE);
  }

  /**
   * Produces page/<version name>/<content page extension string> for the current process model
   * version.
   */
  private void appendPathForAutoPage(UriBuilder redirectUri) {
    redirectUri.path("page");
    redirectUri.path(processRequest.getProcessModelVersion().getVersionName());
    redirectUri.path(RequestExtension.CONTENT_PAGE_EXTENSION.getExtension());
  }

  /**
   * Turns backslash separators into slashes before extension checks and path building, so
   * a\b.xhtml becomes a/b.xhtml.
   */
  private String cleanPageName(String pageName) {
    return pageName.replace('\\','/');
  }

  /**
   * Strips everything from the last dot on, then resolves relative names under
   * /ProcessPages/<top-level process>/, so Form.<ext> in process Order becomes
   * /ProcessPages/Order/Form. The redirect path is built only when the content object exists and
   * has at least one value; otherwise a not-found RequestException is thrown.
   */
  private void appendPathForContentProcessPage(UriBuilder redirectUri, String pageName, IProcessElement processElement) throws RequestException {
    int index = pageName.lastIndexOf('.');
    if (index >= 0) {
      pageName = pageName.substring(0, index);
    }
    String processName = processElement.getTopLevelProcess().getName();
    pageName = getProcessPageCmsUri(pageName, processName);
    ContentObject contentObject = getContentObject(pageName);

    if (contentObject != null && !contentObject.values().isEmpty()) {
      redirectUri.path("page");
      // The version segment comes from the project that owns the content object's CMS, not from
      // the request's process model version.
      appendProcessModelVersionPath(redirectUri, contentObject);
      redirectUri.path(PageConstants.convertCmsUriToHttpPageUri(pageName));
    }
    else {
      throw RequestExceptionBuilder.notFound(processRequest, response)
        .message("The content object '${cmsUri}' was not found.")
        .messageContentPath("ContentObject/NotFound")
        .replace("cmsUri", pageName).build();
    }
  }

  private void appendPathForProcessPage(String pageName, UriBuilder redirectUri) {
    redirectUri.path("page");
    redirectUri.path(processRequest.getProcessModelVersion().getVersionName());
    redirectUri.path(pageName);
  }

  /**
   * Produces faces/view/<version name>/<page>, with a case-sensitive leading view/ removed so it
   * is not doubled; view/Form.xhtml becomes faces/view/<version>/Form.xhtml.
   */
  private void appendPathForStaticPage(String pageName, UriBuilder redirectUri) {
    redirectUri.path("faces/view");
    redirectUri.path(processRequest.getProcessModelVersion().getVersionName());
    redirectUri.path(Strings.CS.removeStart(pageName, "view/"));
  }

  private void appendProcessModelVersionPath(UriBuilder redirectUri, ContentObject contentObject) {
    IProcessModelVersion processModelVersion = IProcessModelVersion.of(ContentManagementManager.projectModel(contentObject.cms()));
    redirectUri.path(processModelVersion.getVersionName());
  }

  /**
   * Names starting with a slash are treated as absolute CMS URIs and kept unchanged.
   */
  private String getProcessPageCmsUri(String pageName, String processName) {
    if (pageName.startsWith("/")) {
      return pageName;
    }
    return "/ProcessPages/" + processName + "/" + pageName;
  }

  /**
   * Looks the URI up in the current CMS and returns null when nothing is found.
   */
  private ContentObject getContentObject(String pageName) {
    ContentManagementSystem cms = ContentManagementManager.current();
    return ContentManagement.of(cms).findObject(pageName).orElse(null);
  }

  private static boolean isHtmlRequest(IRequest request) {
    if (isHttpRequest(request) && ((IHttpRequest)request).originatesFromHtmlClient()) {
      return true;
    }
    return false;
  }

  private static boolean isHttpRequest(IRequest request) {
    return request instanceof IHttpRequest;
  }

  private String embedInFrameUrl(String endPageUrl) {
    return embedUrlInFrame(processRequest, endPageUrl, task.getId());
  }

  /**
   * Returns url unchanged unless the servlet request has an embedInFrame parameter with any value;
   * the cast requires an IHttpRequest. A default frame page start from a different process model
   * version wins and receives relativeUrl and runningTaskId. Otherwise designer or dev mode uses
   * the dev frame path, and any other case returns url.
   */
  public static String embedUrlInFrame(IProcessModelVersionRequest request, String url, long taskId) {
    if (((IHttpRequest)request).getHttpServletRequest().getParameter("embedInFrame") == null) {
      return url;
    }

    Optional<IProcessStart> start = Sudo.get(() -> DefaultPagesConfigurator.of(request.getApplication())
        .findProcessStart(StandardProcessType.DefaultFramePage));

    // A frame page belonging to the same process model version as the request is skipped, and
    // control falls through to the dev-mode check.
    if (start.isPresent() && !start.get().getProcessModelVersion().equals(request.getProcessModelVersion())) {
      return start.get().getLink()
          .queryParam("relativeUrl", url)
          .queryParam("runningTaskId", String.valueOf(taskId))
          .getRelative();
    }

    var securityContext = request.getSecurityContext();
    if (ISecurityContextInternal.isDesignerOrDevMode(securityContext)) {
      return resolveFramedDevTaskUrl(securityContext, request, url);
    }

    return url;
  }

  /**
   * A task request whose task opts out keeps the bare url; every other request gets the url as the
   * taskUrl query parameter of the dev frame path.
   */
  private static String resolveFramedDevTaskUrl(ISecurityContext securityContext, IProcessModelVersionRequest request, String url) {
    if (request instanceof TaskRequest taskRequest) {
      var task = taskRequest.getTask();
      if (task != null && shouldEscapeFrame(task)) {
        return url;
      }
    }
    return javax.ws.rs.core.UriBuilder.fromPath(DevWfUiUrlPath.toFramePath(securityContext))
        .queryParam("taskUrl", url)
        .toString();
  }

  /**
   * A task custom field embedInFrame equal to exactly "false" opts out first; otherwise the
   * business case's field decides. Any other value, or none, keeps framing.
   */
  private static boolean shouldEscapeFrame(ITask task) {
    var taskEmbeddedCustomField = task.customFields().stringField("embedInFrame").getOrNull();
    if ("false".equals(taskEmbeddedCustomField)) {
      return true;
    }
    var caseEmbeddedCustomField = task.getCase().getBusinessCase().customFields().stringField("embedInFrame").getOrNull();
    if ("false".equals(caseEmbeddedCustomField)) {
      return true;
    }
    return false;
   }
}
