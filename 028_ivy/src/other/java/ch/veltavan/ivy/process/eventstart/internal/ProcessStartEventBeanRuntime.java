/*
 * Fires a process start event bean. Each firing replaces null parameters with an empty map and
 * runs inside Sudo. It uses the given session, or the application's system user session, and opens
 * a trace span. It then creates a task and case for the process start and passes a root process
 * request to the engine inside a class loader context. The timing watch is stopped in a finally
 * block before the firing is recorded in info, so both outcomes are timed, and failures also
 * increase the error counter and are logged. The other methods hand sessions, extensions and
 * process model data from info to the event bean.
 */
package ch.veltavan.ivy.process.eventstart.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventResponse;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;
import ch.veltavan.security.Password;
import ch.veltavan.util.callable.ThreadContextClassLoaderContext;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ObjectUtils;

class ProcessStartEventBeanRuntime implements IProcessStartEventBeanRuntime
{
  /**
   * Source of the process model version, engine, process start and request path, and the place
   * where each firing is logged and recorded.
   */
  private final ProcessStartEventBeanInfo info;

  /**
   * Increased once per failed firing, in either catch branch of
   * fireProcessStartEventRequestAsSystem.
   */
  @MInclude
  private final EventCounter processExecutionErrors = new EventCounter("processExecutionErrors",
          "Number of errors while executing the process triggered by process start event bean."
   );
  /**
   * Started once per firing; the stopped watch supplies the nanosecond duration passed to
   * info.addFiring.
   */
  @MInclude
  private final OperationExecutionCounter processExecutions = new OperationExecutionCounter("processExecutions",
          "Number of process executions", "execute", "process");

  ProcessStartEventBeanRuntime(ProcessStartEventBeanInfo info)
  {
    this.info = info;
  }

  /**
   * Create an authenticated session
   * @param userName name of user for authentication
   * @param password password of the specified user for authentication
   * @return the created session
   */
  @Override
  public ISession createSession(String userName, String password)
  {
    // Starts from an anonymous session, then authenticates it with the plain password wrapped in
    // Password.
    ISession session = createSession();
    session.authenticateSessionUser(userName, new Password(password));
    return session;
  }

  /**
   * Create an anonymous session
   * @return an anonymous session
   */
  @Override
  public ISession createSession()
  {
    // The session is created through the application's security context inside Sudo.get, tagged
    // "EVENT-BEAN".
    return Sudo.get(() -> info
            .getProcessModelVersion()
            .getApplication()
            .getSecurityContext()
            .sessions()
            .create("EVENT-BEAN")
            );
  }

  /**
   * Ends an existing session.
   */
  @Override
  public void destroySession(ISession session)
  {
    // A null session is a no-op.
    if (session == null)
    {
      return;
    }
    Sudo.run(() -> {
      // Uses the session's own security context and the same tag that createSession uses.
      session.getSecurityContext().sessions().destroy(session.getIdentifier(), "EVENT-BEAN");
    });
  }

  /**
   * Fires this event and starts a new process.
   * @param session the session for the new request. When <code>null</code>, the system user session is used.
   * @param firingReason a reason for the firing. taken into traces and logs (may be <code>null</code>)
   * @param requestParameters parameters that will be assigned to the started process
   * @return a response object that contains the data and objects returned from the process
   */
  @Override
  public IProcessStartEventResponse fireProcessStartEventRequest(ISession session, String firingReason, Map<String, Object> requestParameters) throws RequestException
  {
    try
    {
      // Null parameters become an empty immutable map here, so logging, span attributes and
      // request creation below never see null.
      return Sudo.call(() -> fireProcessStartEventRequestAsSystem(session,
              firingReason,
              ObjectUtils.getIfNull(requestParameters, Map::of)
              ));
    }
    catch (RequestException ex)
    {
      // Rethrown as is, so it is not wrapped again by the branch below.
      throw ex;
    }
    catch (Throwable ex)
    {
      // Any other failure reaches the caller as an internal server error.
      throw RequestException.internalServerError(ex).build();
    }
  }

  @SneakyThrows
  private IProcessStartEventResponse fireProcessStartEventRequestAsSystem(ISession session,
          String firingReason, Map<String, Object> requestParameters) 
          throws RequestException
  {
    info.logFiring(firingReason, requestParameters);

    // Taken before the session lookup and timer start, so the recorded timestamp marks when the
    // firing began.
    Date firingTimestamp = new java.util.Date();
    IApplication app = info.getProcessModelVersion().getApplication();
    // Resolved before the span opens, so the span records a non-null session.
    var mySession = ensureSession(session, app); 
    var watch = processExecutions.start();
    // The span is built from a supplier with the same session, reason and parameters that the
    // request uses.
    try (Span<IProcessStartEventResponse> span = Span.open(() ->
          new StartEventBeanSpan(info, mySession, firingReason, requestParameters)))
    {
      try
      {
        IProcessStartEventResponse response;
        try
        {
          response = fireProcessStartEventRequestInContext(app, mySession, requestParameters);
        }
        finally
        {
          // Stopped in finally, so the duration read below is final on both the success path and
          // the failure path.
          watch.stop();
        }

        // A successful firing is recorded with a null error and the started task; the failure
        // branches record the error and a null task.
        info.addFiring(firingReason, firingTimestamp, watch.getTimeInNanoSeconds(), null, response.getStartedTask());
        span.result(response);
        return response;
      }
      catch (RequestException ex)
      {
        // Counts, logs and records the failure, then rethrows the RequestException itself.
        span.error(ex);
        processExecutionErrors.increase();
        info.logFiringError(ex);
        info.addFiring(firingReason, firingTimestamp, watch.getTimeInNanoSeconds(), ex, null);
        throw ex;
      }
      catch (Throwable ex)
      {
        // Any other failure gets the same bookkeeping and is then wrapped as an internal server
        // error.
        span.error(ex);
        processExecutionErrors.increase();
        info.logFiringError(ex);
        info.addFiring(firingReason, firingTimestamp, watch.getTimeInNanoSeconds(), ex, null);
        throw RequestException.internalServerError(ex).build();
      }
    }
  }

  private IProcessStartEventResponse fireProcessStartEventRequestInContext(
          IApplication app, ISession session, Map<String, Object> requestParameters)
          throws Exception
  {
    IvyWebAppClassLoaderProvider clProvider = info.getEngine().getClassLoaderProvider();
    // The call runs inside a ThreadContextClassLoaderContext built from the loader that the
    // engine's provider returns for this application.
    var classLoaderContext = new ThreadContextClassLoaderContext(clProvider.get(app));
    return classLoaderContext.callInContext(() -> fireProcessStartEventRequest(session, requestParameters));
  }

  private ISession ensureSession(ISession session, IApplication application)
  {
    if (session != null)
    {
      return session;
    }
    // A null session falls back to the application's system user session.
    return application.getSecurityContext().sessions().systemUser();
  }

  private IProcessStartEventResponse fireProcessStartEventRequest(ISession session,
          Map<String, Object> requestParameters) 
          throws Exception
  {
    // The task and case are created first because the request carries the task and the response
    // wrapper needs it.
    ITask task = session.getAdapter(IWorkflowSession.class).createTaskAndCase(info.getProcessStart());

    IRequest request = RequestFactory.createRootProcessRequest(
            info.getProcessModelVersion(), info.getRequestPath(), requestParameters, task, session);
            
    IResponse response = ResponseFactory.createResponse();
    // The engine writes the process results into the fresh response, which is then paired with the
    // created task.
    info.getEngine().handleRequest(request, response);
    return new ProcessStartEventResponse(response, task);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return info.getProcessModelVersion();
  }

  @Override
  public Logger getRuntimeLogLogger()
  {
    return info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT);
  }

  @Override
  public void setPollTimeInterval(long timeInterval)
  {
    info.setPollTimeInterval(timeInterval);
  }

  @Override
  public <T> T executeAsSystem(Callable<T> callable) throws Exception
  {
    // Uses the same Sudo.call as firing, but exceptions from the callable propagate unwrapped.
    return Sudo.call(callable);
  }

  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier)
  {
    try
    {
      var extensionPointManager = info.getEngine().getManager().getExtensionPointManager();
      // Linear scan that returns the first extension whose identifier equals the argument.
      for (IServerExtension extension : extensionPointManager.getExtensions(IServerExtension.class))
      {
        if (extension.getIdentifier().equals(serverExtensionIdentifier))
        {
          return extension;
        }
      }
    }
    catch (Throwable _ex)
    {
    }
    // Reached when nothing matches, when the argument is null, or when any Throwable was thrown
    // during the lookup.
    return null;
  }

  @Override
  public IProcessStart getProcessStart()
  {
    return info.getProcessStart();
  }

}
