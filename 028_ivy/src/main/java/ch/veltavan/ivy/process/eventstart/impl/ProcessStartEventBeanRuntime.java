/*
 * Runtime handed to a process start event bean. It creates and destroys temporary sessions,
 * exposes polling and thread settings, and fires the bound process start. A firing enters
 * fireProcessStartEventRequest and runs as system through Sudo. It falls back to the application's
 * system user when no session is given, times the execution and opens a trace span. It then
 * switches the thread context class loader to the application's before creating a task and case
 * and letting the engine handle a root process request. Each firing, successful or failed, is
 * recorded on the shared info object.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.beans.IPoller;
import ch.veltavan.ivy.process.beans.impl.EventBeanThreads;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventResponse;
import ch.veltavan.ivy.process.eventstart.IProcessStarter;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;
import ch.veltavan.security.Password;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.ObjectUtils;

import lombok.SneakyThrows;

class ProcessStartEventBeanRuntime implements IProcessStartEventBeanRuntime {

  private final ProcessStartEventBeanInfo info;

  /**
   * JMX counter of failed firings, increased on both the RequestException and the other-Throwable
   * branch of fireProcessStartEventRequestAsSystem.
   */
  @MInclude
  private final EventCounter processExecutionErrors = new EventCounter("processExecutionErrors",
          "Number of errors while executing the process triggered by process start event bean.");

  /**
   * Measures each process execution; its stopwatch is stopped in a finally block, so failed
   * executions are timed as well.
   */
  @MInclude
  private final OperationExecutionCounter processExecutions =
          new OperationExecutionCounter("processExecutions", "Number of process executions", "execute", "process");

  @MInclude
  private final EventBeanThreads threads;

  /**
   * Each runtime builds its own EventBeanThreads from the same info it keeps for firings.
   */
  ProcessStartEventBeanRuntime(ProcessStartEventBeanInfo info) {
    this.info = info;
    this.threads = new EventBeanThreads(info);
  }

  @Override
  public ISession createSession(String userName, String password) {
    // The session comes from the parameterless overload and only then has its user authenticated
    // with the given credentials.
    ISession session = createSession();
    session.authenticateSessionUser(userName, new Password(password));
    return session;
  }

  @Override
  public ISession createSession() {
    // Runs as system; the sessions object is cast to the internal repository to reach
    // createTemporary, and the EVENT-BEAN tag matches the one destroySession uses.
    return Sudo.get(() -> {
      return ((ISessionRepositoryInternal) info.getProcessModelVersion().getApplication().getSecurityContext()
              .sessions()).createTemporary("EVENT-BEAN");
    });
  }

  @Override
  public void destroySession(ISession session) {
    // A null session is ignored, so callers such as ProcessStarter.start can call this without
    // checking.
    if (session == null) {
      return;
    }
    // The session is removed through its own security context, as system, with the same EVENT-BEAN
    // tag used when it was created.
    Sudo.run(() -> {
      session.getSecurityContext().sessions()
              .destroy(session.getIdentifier(), "EVENT-BEAN");
    });
  }

  @Override
  public IProcessStarter processStarter() {
    // Each call returns a new builder, so settings made on one starter never leak into another.
    return new ProcessStarter(this, info);
  }

  @Override
  public IProcessStartEventResponse fireProcessStartEventRequest(ISession session, String firingReason,
          Map<String, Object> requestParameters) throws RequestException {
    try {
      // A null parameter map is replaced by an empty immutable map, so the span, logging and
      // request creation never receive null.
      return Sudo.call(() -> {
        return fireProcessStartEventRequestAsSystem(session, firingReason,
                ObjectUtils.getIfNull(requestParameters, Map::of));
      });
    } catch(RequestException ex) {
      // RequestExceptions pass through unchanged; any other Throwable, including one raised by
      // Sudo itself, becomes an internal server error.
      throw ex;
    } catch(Throwable ex) {
      throw RequestExceptionBuilder.internalServerError(ex).build();
    }
  }

  @SneakyThrows
  private IProcessStartEventResponse fireProcessStartEventRequestAsSystem(ISession session, String firingReason,
          Map<String, Object> requestParameters) throws RequestException {
    info.logFiring(firingReason, requestParameters);

    // Taken before the execution starts, so the recorded firing carries its start time, not its
    // end time.
    Date firingTimestamp = new Date();
    IApplication app = info.getProcessModelVersion().getApplication();
    // From here on the session is never null, which StartEventBeanSpan relies on when it reads the
    // session id and user.
    ISession mySession = ensureSession(session, app);

    OperationExecutionCounter.StopWatch watch = processExecutions.start();
    try (var span = Span.open(() -> new StartEventBeanSpan(info, mySession,
            firingReason, requestParameters))) {
      try {
        IProcessStartEventResponse response;
        // The inner finally stops the watch before either branch below reads getTimeInNanoSeconds,
        // so success and error entries both get a duration.
        try {
          response = fireProcessStartEventRequestInContext(app, mySession, requestParameters);
        } finally {
          watch.stop();
        }
        // A success is recorded with a null exception and the task the firing created.
        info.addFiring(firingReason, firingTimestamp, watch.getTimeInNanoSeconds(), null, response.getStartedTask());
        span.result(response);
        return response;
      } catch(RequestException ex) {
        span.error(ex);
        processExecutionErrors.increase();
        info.logFiringError(ex);
        info.addFiring(firingReason, firingTimestamp, watch.getTimeInNanoSeconds(), ex, null);
        throw ex;
      } catch(Throwable ex) {
        span.error(ex);
        processExecutionErrors.increase();
        info.logFiringError(ex);
        info.addFiring(firingReason, firingTimestamp, watch.getTimeInNanoSeconds(), ex, null);
        throw RequestExceptionBuilder.internalServerError(ex).build();
      }
    }
  }

  private IProcessStartEventResponse fireProcessStartEventRequestInContext(IApplication app, ISession session,
          Map<String, Object> requestParameters) throws Exception {
    // The thread context class loader is switched to the application's loader only for the
    // duration of the engine call below.
    var clProvider = info.getEngine().getClassLoaderProvider();
    ThreadContextClassLoaderContext classLoaderContext = new ThreadContextClassLoaderContext(
            clProvider.get(app));

    return classLoaderContext.callInContext(() -> {
      return fireProcessStartEventRequest(session, requestParameters);
    });
  }

  private ISession ensureSession(ISession session, IApplication application) {
    if (session != null) {
      return session;
    }
    return application.getSecurityContext().sessions().systemUser();
  }

  private IProcessStartEventResponse fireProcessStartEventRequest(final ISession session,
          final Map<String, Object> requestParameters) throws Exception {
    // The task and case are created first, so the task can be bound into the root request and
    // returned in the response.
    ITask task = IWorkflowSession.of(session).createTaskAndCase(info.getProcessStart());
    IRequest request = RequestFactory.createRootProcessRequest(info.getProcessModelVersion(),
            info.getRequestPath(), requestParameters, task, session);
    IResponse response = ResponseFactory.createResponse();
    // The engine writes into the fresh response, which is then wrapped together with the task.
    info.getEngine().handleRequest(request, response);
    return new ProcessStartEventResponse(response, task);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion() {
    return info.getProcessModelVersion();
  }

  @Override
  public Logger getRuntimeLogLogger() {
    return info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT);
  }

  @Override
  public void setPollTimeInterval(long timeInterval) {
    // The interval is in milliseconds, e.g. 5000 polls every five seconds; zero or a negative
    // value disables polling.
    if (timeInterval > 0) {
      poll().every(Duration.ofMillis(timeInterval));
    } else {
      poll().disable();
    }
  }

  @Override
  public IPoller poll() {
    return info.getEventBeanHolder().getPoller();
  }

  @Override
  public EventBeanThreads threads() {
    return threads;
  }

  /**
   * Runs any callable with system rights, the same mechanism used for session handling and firing.
   */
  @Override
  public <T> T executeAsSystem(Callable<T> callable) throws Exception {
    return Sudo.call(callable);
  }

  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier) {
    // Linear search over the registered server extensions; the first exact identifier match wins,
    // and null is returned when none matches.
    for (IServerExtension extension : IIvyExtensionPointManager.instance().getExtensions(
            IServerExtension.class)) {
      if (extension.getIdentifier().equals(serverExtensionIdentifier)) {
        return extension;
      }
    }
    return null;
  }

  @Override
  public IProcessStart getProcessStart() {
    return info.getProcessStart();
  }
}
