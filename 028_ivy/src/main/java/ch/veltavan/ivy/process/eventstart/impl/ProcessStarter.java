/*
 * Fluent builder that collects an identity, a firing reason and parameters, then fires the event
 * bean's process start through the runtime. The identity is either an existing session or a user
 * name, never both. For a user, a temporary session is created, switched to that user and
 * destroyed after the firing. A given session, or none, which the runtime replaces with the system
 * user, is passed through unchanged. startAsync wraps start in a FutureTask that a job runs once.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventResponse;
import ch.veltavan.ivy.process.eventstart.IProcessStarter;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class ProcessStarter implements IProcessStarter {

  private ISession session;
  private IUser user;
  private String firingReason;
  /**
   * Accumulates over withParameters and withParameter calls; a later value replaces an earlier one
   * with the same name.
   */
  private final Map<String, Object> parameters = new HashMap<>();

  private final ProcessStartEventBeanRuntime runtime;
  private final ProcessStartEventBeanInfo info;

  ProcessStarter(ProcessStartEventBeanRuntime runtime, ProcessStartEventBeanInfo info) {
    this.runtime = runtime;
    this.info = info;
  }

  @Override
  public IProcessStarter asSession(ISession session) {
    API.checkParameterNotNull(session, "session");
    if (user != null) {
      throw new IllegalStateException("There is already a user configured. Either use asSession or asUser but not both.");
    }
    this.session = session;
    return this;
  }

  @Override
  public IProcessStarter asUser(String userName) {
    API.checkParameterNotBlank(userName, "userName");
    if (session != null) {
      throw new IllegalStateException("There is already a session configured. Either use asUser or asSession but not both.");
    }
    // The user is looked up while configuring, so an unknown name fails here instead of at start.
    this.user = runtime.getProcessModelVersion().getApplication().getSecurityContext()
            .users().find(userName);
    if (this.user == null) {
      throw new IllegalArgumentException("Cannot find user with user name '" + userName + "'");
    }
    return this;
  }

  @Override
  public IProcessStarter withReason(String firingReason) {
    API.checkParameterNotBlank(firingReason, "firingReason");
    this.firingReason = firingReason;
    return this;
  }

  @Override
  public IProcessStarter withParameters(Map<String, Object> parameters) {
    API.checkParameterNotNull(parameters, "parameters");
    this.parameters.putAll(parameters);
    return this;
  }

  @Override
  public IProcessStarter withParameter(String name, Object value) {
    API.checkParameterNotNull(name, "name");
    // Null values are accepted; only the name must be non-null.
    this.parameters.put(name, value);
    return this;
  }

  @Override
  public IProcessStartEventResponse start() throws RequestException {
    // Without asSession or asUser this stays null and the runtime falls back to the system user.
    ISession s = this.session;
    if (user != null) {
      s = runtime.createSession();
      ((ISessionInternal) s).changeSessionUser(user, "EVENT-BEAN");
    }
    try {
      return runtime.fireProcessStartEventRequest(s, this.firingReason, this.parameters);
    } finally {
      if (user != null) {
        runtime.destroySession(s);
      }
    }
  }

  @Override
  public Future<IProcessStartEventResponse> startAsync() {
    var future = new ProcessStartTask();
    future.schedule();
    return future;
  }

  /**
   * The job invokes run, so the result or exception of start becomes the outcome of this future.
   */
  private class ProcessStartTask extends FutureTask<IProcessStartEventResponse> {

    private final IJob job;

    ProcessStartTask() {
      super(ProcessStarter.this::start);
      this.job = IJob.create("Process starter for " + ProcessStarter.this.info.getEventBeanHolder().getBeanDescriptor())
              .description("Aysnchronous process starter for " + ProcessStarter.this.info.getEventBeanHolder().getFullBeanDescriptor())
              .run(this::run).toJob();
    }

    void schedule() {
      job.schedule().once();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      // The job is cancelled first, then the future is cancelled with interruption regardless of
      // the argument passed in.
      job.cancel();
      return super.cancel(true);
    }
  }
}
