/*
 * Handles dialog calls whose configured target window is an applet. isResponsible accepts the call
 * only for HTTP request/response pairs and an APPLET window kind. sendRedirectToAppletEntry
 * answers with a tiny HTML page whose meta refresh sends the browser, after one second, to the
 * process's applet.ivp start for the current task. The redirect URI is assembled from the servlet
 * base path, application, process model version, process GUID and element pid.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.richdialog.exec.restricted.application.TargetWindow;
import ch.veltavan.ivy.workflow.ITask;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.glassfish.jersey.uri.internal.JerseyUriBuilder;

class RichAppletCallExecutor {

  @Inject
  private IProcessRequest request;
  @Inject
  private IResponse response;
  @Inject
  private DialogCallConfig config;
  @Inject
  private ITask task;
  @Inject
  private IProcessElement processElement;

  boolean isResponsible() {
    // Both request and response must be HTTP, since sendRedirectToAppletEntry casts them without
    // checking.
    if (!(request instanceof IHttpRequest && response instanceof IHttpResponse)) {
      return false;
    }

    String rawTarget = config.getRichDialogCallConfig().getDisplay().getTargetLocation().getWindow().getRaw();
    TargetWindow.WindowKind windowKind = TargetWindow.parse(rawTarget, null).getWindowKind();
    if (TargetWindow.WindowKind.APPLET != windowKind) {
      return false;
    }
    return true;
  }

  /**
   * Expects isResponsible to have returned true; otherwise the casts below fail.
   */
  public void sendRedirectToAppletEntry() {
    IHttpResponse httpResponse = (IHttpResponse) response;
    IHttpRequest httpRequest = (IHttpRequest) request;

    URI uri = getRedirectUriToAppletHtmlPage(httpRequest);
    StringBuilder clientSideRedirect = new StringBuilder();
    clientSideRedirect
            .append("<html>")
            .append("<head>")
            .append("<META HTTP-EQUIV='REFRESH' CONTENT='1; URL=").append(uri.toASCIIString())
            .append("'>")
            .append("</head>")
            .append("<body>")
            .append("</body>")
            .append("</html>");

    try {
      httpResponse.getHttpServletResponse().getWriter().print(clientSideRedirect.toString());
      // Flushing commits the page to the client right away.
      httpResponse.getHttpServletResponse().flushBuffer();
    } catch (IOException ex) {
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }

  private URI getRedirectUriToAppletHtmlPage(IHttpRequest httpRequest) {
    String baseUri = httpRequest.getServletBasePath();
    // The leading slash is dropped because the template supplies its own, so a base path "/ivy"
    // yields "/ivy/..." rather than "//ivy/...".
    baseUri = StringUtils.removeStart(baseUri, "/");
    URI uri = new JerseyUriBuilder()
            .uri("/{ivy}/{pro}/{application}/{pmv}/{processId}/{pid}/{ivp}")
            .queryParam(ReservedRequestParameter.TASK_ID.getParameter(), task.getId())
            .build(
                    baseUri,
                    RequestPrefixPath.PROCESS.getPrefixPath(),
                    request.getApplication().getName(),
                    request.getProcessModelVersion().getVersionName(),
                    processElement.getId().getProcessGuid(),
                    processElement.getId().getRawPid(),
                    "applet.ivp");
    return uri;
  }
}
