/*
 * Serves the auth/callback path behind the session filter. It takes the pending identity request
 * for the task id parameter, or the latest one when no task id is given. That request is replayed
 * as a root HTTP process request on the BPM engine of its process model version. Lookup removes
 * the identity request, so each callback consumes one; when none is found, a not-found error is
 * thrown.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.htmldialog.request.HttpProcessRequestFactory;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.ReservedRequestParameter;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.rest.client.restricted.authentication.IdentityRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.request.RequestParameter;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;

import javax.inject.Inject;
import javax.servlet.Servlet;

@Deprecated(since = "10.0.3", forRemoval = true)
public class IvyIdentityProviderCallbackServlet extends AbstractServlet {

  @Inject
  private IBpmEngineManager bpmEngineManager;

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    IdentityRequest request = findIdentityRequest(requestContext);
    if (request == null) {
      throw RequestException.notFound().build();
    }

    IProcessRequest processRequest = HttpProcessRequestFactory.createRootHttpProcessRequest(
            requestContext.request(),
            request.getProcessModelVersion(),
            request.getRequestPath(),
            requestContext.queryAndForm().parametersAsMap(),
            request.getTask(), requestContext.getOrThrow(ISession.class));

    IHttpResponse httpResponse = ResponseFactory.createRootHttpResponse(requestContext.response());
    // The engine is chosen by the process model version, which comes from the identity request
    // through the process request.
    bpmEngineManager.getBpmEngine(processRequest.getProcessModelVersion())
            .handleRequest(processRequest, httpResponse);
  }

  private static IdentityRequest findIdentityRequest(HttpRequestContext requestContext) throws RequestException {
    RequestParameter taskId = requestContext.queryAndForm().parameter(ReservedRequestParameter.TASK_ID);
    if (taskId.isPresent()) {
      return IdentityRequest.removeForTask(taskId.asLong());
    } else {
      return IdentityRequest.removeLatest();
    }
  }

  @SuppressWarnings("unchecked")
  public static void configure(WebApplicationConfigurator cfg) {
    // The cast through Class<?> is what the unchecked suppression covers. The servlet is mapped
    // under auth/callback with SessionFilter in front of it.
    cfg.addServletWithPath((Class<? extends Servlet>) (Class<?>) IvyIdentityProviderCallbackServlet.class, "auth/callback")
            .withFilter(SessionFilter.class);
  }

}
