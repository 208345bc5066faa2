/*
 * Handles process requests under the "pro" path by turning the HTTP request into a root process
 * request and passing it to the BPM engine of its process model version. A configured chain of
 * filters runs first: session, basic and bearer authentication, process model version, optional
 * task, process start and geo position update. These filters fill the request context with the
 * session, process model version, task and new-task flag that doService reads back with getOrThrow
 * and getOrNull. The request parameters come from the query string or, for POST, also from the
 * form body, and multipart uploads are stored in the session's file directory.
 */
package ch.veltavan.ivy.webserver.internal.process;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.htmldialog.request.HttpProcessRequestFactory;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestExtension;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.session.SessionFiles;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.OptionalProcessTaskFilter;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webserver.internal.filter.ProcessStartFilter;
import ch.veltavan.ivy.webserver.internal.location.UpdateGeoPositionFilter;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.request.RequestParameters;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.webserver.internal.session.auth.BasicAuthenticationFilter;
import ch.veltavan.ivy.webserver.internal.session.auth.BearerAuthenticationFilter;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.io.File;
import java.nio.file.Path;

public class IvyProcessServlet extends AbstractServlet
{
  private static final long serialVersionUID = 442296740666962383L;

  private static final String METHOD_POST = "POST";

  @Inject
  private IBpmEngineManager bpmEngineManager;

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception
  {
    var requestPath = requestContext.path();
    // Only paths ending in the process or offline form extension are accepted; any other path
    // yields a not-found request exception whose message includes the remaining path.
    if (!requestPath.endsWith(RequestExtension.PROCESS_EXTENSION) && !requestPath.endsWith(RequestExtension.OFFLINE_FORM_EXTENSION))
    {
      var remaining = requestPath.getRemaining();
      throw RequestExceptionBuilder.notFound().message("Requested URL has an invalid request type '${path}'.")
        .messageContentPath("UrlWrongType")
        .replace("path", remaining)
        .build();
    }
    RequestParameters parameters = getParameters(requestContext);
    processProcessRequest(requestContext, parameters);
  }

  private static RequestParameters getParameters(HttpRequestContext requestContext) throws RequestException
  {
    // A GET, or any other method that is not POST, reads only the query string; a POST also reads
    // the body as a form.
    if (METHOD_POST.equals(requestContext.request().getMethod()))
    {
      if (requestContext.isMultipartFormData())
      {
        // Multipart uploads are written into the session's file directory, so this path needs an
        // ISession in the request context.
        File fileUploadDirectory = getUploadDirectory(requestContext).toFile();
        return requestContext.queryAndMultiPartForm(fileUploadDirectory);
      }
      else
      {
        return requestContext.queryAndForm();
      }
    }
    return requestContext.query();
  }

  private static Path getUploadDirectory(HttpRequestContext requestContext) throws RequestException
  {
    var session = requestContext.getOrThrow(ISession.class);
    return SessionFiles.pathOf(session);
  }

  private void processProcessRequest(HttpRequestContext requestContext, RequestParameters parameters) throws RequestException
  {
    var task = requestContext.getOrThrow(ITask.class);
    // The remaining path after the servlet prefix identifies the requested process element within
    // the process model version.
    var processRequest = HttpProcessRequestFactory.createRootHttpProcessRequest(requestContext.request(),
            requestContext.getOrThrow(IProcessModelVersion.class),
            requestContext.path().getRemaining(),
            parameters.parametersAsMap(),
            task,
            requestContext.getOrThrow(ISession.class),
            requestContext.getOrNull(ProcessStartFilter.NewTaskFlag.class) != null);
    var httpResponse = ResponseFactory.createRootHttpResponse(requestContext.response());
    // The engine is chosen by the process model version of the built request, and it writes its
    // result into the wrapped servlet response.
    bpmEngineManager.getBpmEngine(processRequest.getProcessModelVersion())
    .handleRequest(processRequest, httpResponse);
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    // Filters run in the order listed: the session must exist before authentication, and the
    // process model version before the task and process start filters that depend on it.
    cfg.addServletWithPath(IvyProcessServlet.class, "pro")
    .withFilter(SessionFilter.class)
    .withFilter(BasicAuthenticationFilter.class)
    .withFilter(BearerAuthenticationFilter.class)
    .withFilter(ProcessModelVersionFilter.class)
    .withFilter(OptionalProcessTaskFilter.class)
    .withFilter(ProcessStartFilter.class)
    .withFilter(UpdateGeoPositionFilter.class);
  }
}
