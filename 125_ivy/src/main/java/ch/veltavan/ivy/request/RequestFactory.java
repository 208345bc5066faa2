/*
 * Static entry points that build each request kind: process, application, content, macro-expand,
 * bean and REST. Callers get the interface types and never construct the implementation classes
 * directly. Process requests are made either as roots or as children of IProcessRequest.current().
 * nextId hands out sequential ids from a counter shared by the whole class.
 */
package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.impl.ApplicationRequest;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.request.impl.TaskRequest;
import ch.veltavan.ivy.request.internal.BeanProcessModelVersionRequest;
import ch.veltavan.ivy.request.internal.ContentRequest;
import ch.veltavan.ivy.request.internal.HttpContentRequest;
import ch.veltavan.ivy.request.internal.RemoteMacroExpandRequest;
import ch.veltavan.ivy.request.internal.RestRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RequestFactory
{
  /**
   * Read and written only inside the synchronized nextId, so ids stay unique across threads.
   */
  private static long requestCount = 0;

  public static IProcessRequest createRootProcessRequest(IProcessModelVersion processModelVersion, String requestPath, Map<String, Object> parameters, ITask task, ISession session)
  {
    // Same as the overload below with newStart fixed to true.
    return new ProcessRequest(processModelVersion, requestPath, parameters, task, session, null, true);
  }

  public static IProcessRequest createRootProcessRequest(IProcessModelVersion processModelVersion, String requestPath, Map<String, Object> parameters, ITask task, ISession session, boolean newStart)
  {
    return new ProcessRequest(processModelVersion, requestPath, parameters, task, session, null, newStart);
  }

  public static IProcessRequest createProcessRequest(IProcessModelVersion processModelVersion, String requestPath, Map<String, Object> parameters)
  {
    // Must be called while IProcessRequest.current() returns a request, since the child is built
    // from it; the task handed along is ITask.current().
    IProcessRequest callerRequest = IProcessRequest.current();
    return callerRequest.createChildRequest(processModelVersion, requestPath, parameters, ITask.current());
  }

  /**
   * Works only for requests backed by TaskRequest; for any other IProcessRequest the cast throws
   * ClassCastException.
   */
  public static void setAutoStartTask(IProcessRequest processRequest, ITask autoStartTask)
  {
    ((TaskRequest) processRequest).updateTask(autoStartTask);
  }

  public static synchronized String nextId()
  {
    // The counter is incremented before formatting, so the first id is "1" and the second is "2".
    requestCount++;
    return String.valueOf(requestCount);
  }

  public static IApplicationRequest createHttpApplicationRequest(String requestPath, IApplication application, ISession session)
  {
    return new ApplicationRequest(requestPath, Collections.EMPTY_MAP, application, session);
  }

  public static IProcessModelVersionRequest createHttpContentRequest(HttpServletRequest httpRequest, IProcessModelVersion processModelVersion, String requestPath, Map<String, Object> parameters,
          ISession session)
  {
    return new HttpContentRequest(httpRequest, processModelVersion, requestPath, parameters, session);
  }

  public static IProcessModelVersionRequest createContentRequest(IProcessModelVersion processModelVersion,
          String requestPath, Map<String, Object> parameters, ISession session)
  {
    return new ContentRequest(processModelVersion, requestPath, parameters, session);
  }

  public static IProcessModelVersionRequest createRemoteMacroExpandRequest(IProcessModelVersion processModelVersion, ISession session)
  {
    // Built with an empty request path and an empty parameter map.
    return new RemoteMacroExpandRequest(processModelVersion, "", Collections.EMPTY_MAP, session);
  }

  public static ProcessModelVersionRequest createBeanRequest(IProcessModelVersion processModelVersion)
  {
    return new BeanProcessModelVersionRequest(processModelVersion);
  }

  public static boolean isBeanRequest(IRequest request)
  {
    // Checks the concrete class, so subclasses of BeanProcessModelVersionRequest also count as
    // bean requests, while other ProcessModelVersionRequests do not.
    return request instanceof BeanProcessModelVersionRequest;
  }

  public static IProcessModelVersionRequest createRestRequest(IProcessModelVersion pmv, ISession session)
  {
    return new RestRequest(pmv, session);
  }  
  
}
