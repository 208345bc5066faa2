/*
 * Runs a process start inside the BPM engine on the calling thread by wrapping the current request
 * and response into new root process request and response objects. The start element supplies the
 * process model version, which selects the engine, and the request path the new request targets.
 * The task and parameters travel inside the request. An HTTP caller gets wrappers built on its
 * servlet objects, and any other application request gets plain ones.
 */
package ch.veltavan.ivy.casemap.runtime.service.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.BpmEngineNavigationUtil;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.htmldialog.request.HttpProcessRequestFactory;
import ch.veltavan.ivy.request.IApplicationRequest;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Map;

public class BpmApplicationService {

  /**
   * Request and response are built before the engine lookup, so a call without a request context
   * fails with IllegalStateException before the engine is touched. The checked RequestException
   * from the engine is rethrown unchecked, so callers need no throws clause.
   */
  public static void startBpmEngineProcess(ITask task, IStartElement startElement, Map<String, Object> parameters) {
    IProcessModelVersion pmv = startElement.getProcessModelVersion();
    String startRequestPath = startElement.getRequestPath();
    IRequest request = createProcessRequest(task, parameters, pmv, startRequestPath);
    IResponse response = createProcessResponse();
    IBpmEngine bpmEngine = BpmEngineNavigationUtil.getBpmEngine(pmv);
    try {
      bpmEngine.handleRequest(request, response);
    } catch (RequestException ex) {
      throw new RuntimeException(ex);
    }
  }

  private static IResponse createProcessResponse() {
    IResponse response = IResponse.current();
    // The current servlet response is wrapped when there is one; otherwise a root response without
    // a servlet is created.
    if (response instanceof IHttpResponse) {
      return ResponseFactory.createRootHttpResponse(((IHttpResponse) response).getHttpServletResponse());
    } else {
      return ResponseFactory.createRootResponse();
    }
  }

  private static IRequest createProcessRequest(ITask task, Map<String, Object> parameters, IProcessModelVersion pmv,
          String startRequestPath) {
    IRequest request = IRequest.current();
    // Only application requests carry the session passed on here. The HTTP subtype is tested first
    // because it also hands over the servlet request.
    if (request instanceof IApplicationRequest appRequest) {
      if (appRequest instanceof IHttpRequest http) {
        IRequest processR = HttpProcessRequestFactory.createRootHttpProcessRequest(
                http.getHttpServletRequest(),
                pmv, startRequestPath, parameters,
                task,
                appRequest.getSession(),
                true);
        return processR;
      }
      return RequestFactory.createRootProcessRequest(pmv, startRequestPath, parameters, task, appRequest.getSession());
    } else {
      throw new IllegalStateException("No request context available");
    }
  }

}
