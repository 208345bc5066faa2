/*
 * Runs code as if inside a process request for one process model version, without a real incoming
 * request. withRequestReponse wraps a callable so that it pushes a new TestProcessRequest and a
 * root response before the call and pops both afterwards. pushContext makes the application's
 * system user session, the application and the process model version current, and popContext
 * removes them again, so the two must be called in pairs.
 */
package ch.veltavan.ivy.webservice.restricted.execution;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.request.IRequestLifecycleListener;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.IContextRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.Response;
import ch.veltavan.ivy.request.restricted.ProcessRequestAdapter;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.log.Logger;

import java.util.concurrent.Callable;

public class TestProcessRequest extends ProcessRequestAdapter implements IContextRequest
{

  private final IProcessModelVersion pmv;
  private final IApplicationConfigurationManager applicationConfigurationManager;
  private final ISecurityManager securityManager;
  /**
   * Per-instance counter behind getRequestId; it starts at 1, so the first id handed out is "1".
   */
  private int requestCounter = 1;

  public static <T> Callable<T> withRequestReponse(Callable<T> callee, IProcessModelVersion pmv)
  {
    return () -> {
      IContextRequest request = new TestProcessRequest(pmv);
      Request.pushRequest(request);
      IResponse response = ResponseFactory.createRootResponse();
      Response.pushResponse(response);
      // The finally block pops the response and then the request, the reverse of the push order,
      // so both stacks stay balanced even when callee throws.
      try
      {
        return callee.call();
      }
      finally
      {
        Response.popResponse(response);
        Request.popRequest(request);
      }
    };
  }

  public TestProcessRequest(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
    this.applicationConfigurationManager = DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
    this.securityManager = DiCore.getGlobalInjector().getInstance(ISecurityManager.class);
  }
  
  public Project project()
  {
    return pmv.project();
  }

  public Logger getRuntimeLog(RuntimeLogCategory c)
  {
    // Reads the current process model version rather than the pmv field.
    return IProcessModelVersion.current().getRuntimeLog(c);
  }

  public void addRequestLifecycleListener(IRequestLifecycleListener listener)
  {
    // ignore not needed
  }

  public String getRequestId()
  {
    // Post-increment, so the first call returns "1", the second "2", and so on.
    return ""+(requestCounter++);
  }

  @Override
  public void pushContext()
  {
    super.pushContext();
    IApplication application = pmv.getApplication();
    // The pushed context runs under the application's system user session.
    securityManager.pushCurrentSession(application.getSecurityContext().sessions().systemUser());
    applicationConfigurationManager.pushCurrentApplication(application);
    applicationConfigurationManager.pushCurrentProcessModelVersion(pmv);
  }

  public void error(Exception ex)
  {
    // errors are ignored
  }

  @Override
  public void popContext()
  {
    // Each pop undoes one push from pushContext; super is popped last because it was pushed first.
    securityManager.popCurrentSession();
    applicationConfigurationManager.popCurentProcessModelVersion();
    applicationConfigurationManager.popCurrentApplication();
    super.popContext();
  }
}
