package ch.veltavan.ivy.request.metadata;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestUtil;
import ch.veltavan.ivy.request.impl.IContextRequest;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.impl.Response;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;

/**
 * Provides access to execution context.
 *
 * @deprecated use functions from {@link IApplication} class, {@link IProcessModel} class
 * and {@link IProcessModelVersion} class.
 *
 */
@Deprecated(since = "7.1", forRemoval = true)
public class MetaData
{

  /**
   * Execute a {@link Supplier} within a {@link IRequest context}
   * @param <T> the return type of the Supplier
   * @param request the {@link IRequest request} that is used as the {@link IRequest#current() current request} for the Supplier function
   * @param supplier the function that will execute within the current request
   * @return the result of the supplier
   */
  public static <T> Supplier<T> withRequest(IRequest request, Supplier<T> supplier) {
    return () -> {
      pushRequest(request);
      try {
        return supplier.get();
      }
      finally {
        popRequest();
      }
    };
  }

  /**
   * Execute a {@link Runnable} within a {@link IRequest context}
   * @param request the {@link IRequest request} that is used as the {@link IRequest#current() current request} for the Runnable
   * @param runnable the runnable that will be executed within the current request
   */
  public static void runWithRequest(IRequest request, Runnable runnable) {
    pushRequest(request);
    try {
      runnable.run();
    }
    finally {
      popRequest();
    }
  }

  /**
   * Execute a {@link Callable} within a {@link IRequest context}
   * @param <T> the return type of the Callable
   * @param request the {@link IRequest request} that is used as the {@link IRequest#current() current request} for the Callable function
   * @param callable the function that will execute within the current request
   * @return the result of the callable
   */
  public static <T> T callWithRequest(IRequest request, Callable<T> callable) throws Exception {
    pushRequest(request);
    try {
      return callable.call();
    }
    finally {
      popRequest();
    }
  }
  
  private MetaData(){}

  /**
   * @param runtimeLogCategory
   * @return runtime log
   *
   * @deprecated use {@link ch.veltavan.ivy.application.IProcessModelVersion#current()}
   */
  public static Logger getRuntimeLog(RuntimeLogCategory runtimeLogCategory) {
    return getProcessModelVersion().getRuntimeLog(runtimeLogCategory);
  }

  
  /**
   * @return The Ivy application. Is never null.
   * @deprecated use {@link IApplication#current()}
   */
  public static IApplication getApplication() {
    return IApplication.current();
  }

  /**
   * @return The element id of the executed element. Is never null.
   */
  public static PID getProcessElementId()
  {
    return (PID)IvyThreadContext.getIvyThreadLocalValue("processElement");
  }

  /**
   * Returns the process model for the currently used process model version.
   * Caution: This method does not return null. It always return the \"ROOT_MODEL\" in the case a request
   * is processed for which no application/process model version can be determined.
   * @return The process model or the pseudo process model called \"ROOT_MODEL\".
   * Is never null.
   */
  public static IProcessModel getProcessModel() {
    return getProcessModelVersion().getProcessModel();
  }

  /**
   * @return the current process model version or the process model version called 'Global' in "ROOT_MODEL", if there is none.
   * @deprecated use {@link IProcessModelVersion#current()}
   */
  public static IProcessModelVersion getProcessModelVersion()
  {
    return IProcessModelVersion.current();
  }
  
  /**
   * @return The first process model version found starting with the first called process model. Normally the process model name of the top level
   * process model is an eclipse project name. Is never null.
   */
  public static  IProject getTopLevelProject()
  {
    return ((IProcessModelVersion)IvyThreadContext.getIvyThreadLocalValue("topLevelPmv")).getProject();
  }

  /**
   * @return name of the remote host or IP address of the remote host requesting the task page.
   */
  public static String getRemoteClient()
  {
    return (String)IvyThreadContext.getIvyThreadLocalValue("client");
  }

  /**
   * @return Session of the currently executing request which is always valid. Is never null.
   * @deprecated use {@link ISession#current()}
   */
  public static ISession getSession()
  {
    return ISession.current();
  }

  /**
   * @return the task context of the currently executing request or null if
   * there is no task context available.
   *
   * @deprecated use {@link ITask#current()}
   */
  public static ITask getTask()
  {
    return ITask.current();
  }

  /**
   * @return the case context of the currently executing request or null if
   * there is no case associated with the request.
   *
   * @deprecated use {@link ICase#current()}
   */
  public static ICase getCase()
  {
    return ICase.current();
  }

  /**
   * @return the current request.
   * @deprecated use {@link IRequest#current()}
   */
  public static IRequest getRequest()
  {
    return IRequest.current();
  }

  /**
   * Searches for requests up the request stack and returns the first request that matches the given class.
   * @return the request
   * @param type The Request class to search for
   * @param <T> Request class to search for
   */
  @SuppressWarnings("unchecked")
  public static <T extends IRequest> T getRequest(Class<T> type) {
    return RequestUtil.getRequest( type, IRequest.current() );
  }

  /**
   * @return the current response.
   * @deprecated use {@link IResponse#current()}
   */
  public static IResponse getResponse()
  {
    return IResponse.current();
  }

  /**
   * Internal use only. Any usage will be overwritten by an ivy update/re-installation.
   *
   */
  public static void pushRequest(IRequest request)
  {
    if (request instanceof IContextRequest)
    {
      Request.pushRequest((IContextRequest) request);
    }
    else
    {
      throw new IllegalArgumentException("Request must be an IContextRequest instance: "+request);
    }
  }

  /**
   * Internal use only. Any usage will be overwritten by an ivy update/re-installation.
   *
   */
  public static void pushResponse(IResponse response)
  {
    Response.pushResponse(response);
  }

  /**
   * Internal use only. Any usage will be overwritten by an ivy update/re-installation.
   *
   */
  public static void popRequest()
  {
    Request.popRequest((IContextRequest)getRequest());
  }

  /**
   * Internal use only. Any usage will be overwritten by an ivy update/re-installation.
   *
   */
  public static void popResponse()
  {
    Response.popResponse(getResponse());
  }

  /**
   * @return the root request in a request stack
   */
  public static IProcessRequest getProcessRequest() {
    return IProcessRequest.current();
  }
  
}
