/*
 * Builds the root process request for a BPM test call from mutable request state. createRequest
 * first ensures a workflow session and resolves an optional named project. It then lets
 * TaskResolver pick or create the task, which may rewrite the path, and writes the session and
 * task back into the state. Only then does it read the path and parameters to build either an HTTP
 * or a plain root process request. Its static session and simulated HTTP request helpers are also
 * used by SubBpmRequestFactory.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.client.impl.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.internal.http.BpmClientHttpRequest;
import ch.veltavan.ivy.bpm.engine.client.internal.http.BpmClientHttpSession;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.htmldialog.HttpProcessRequestFactory;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class BpmRequestFactory
{
  private final ExecContext execContext;
  private final BpmRequest state;

  public BpmRequestFactory(ExecContext execContext, BpmRequest state)
  {
    this.execContext = execContext;
    this.state = state;
  }

  public IProcessRequest createRequest()
  {
    // Stored on the state so that TaskResolver, built from the same state, works with this
    // session.
    state.session = getSession();
    var requestedProject = findRequestedProject(state.processModelName);
    // Must come before state.path is read below, because creating a new task resets the path.
    var requestedTask = getTask(requestedProject);
    state.task = requestedTask.task();

    // Without a named project, the project is taken from the task's process model version.
    var project = requestedProject.orElseGet(() -> state.task.getProcessModelVersion().project());

    if (state.http.enable)
    {
      var httpRequest = createHttpRequest(state.session, state.http.method);
      return HttpProcessRequestFactory.createRootHttpProcessRequest(
              httpRequest, project, state.path.getQualified(),
              getParmsObj(), state.task, state.session,
              requestedTask.isNew());
    }

    return RequestFactory.createRootProcessRequest(
            project, state.path.getQualified(),
            getParmsObj(), state.task, state.session);
  }

  static HttpServletRequest createHttpRequest(ISession session, String method)
  {
    var s = (ISessionInternal) session;
    var httpSession = s.getOrComputeSession(BpmClientHttpSession.SERVLET_CONTEXT, BpmClientHttpSession::new);
    return new BpmClientHttpRequest(httpSession, method);
  }

  Optional<Project> findRequestedProject(String projectName)
  {
    // A null name means no project restriction, so the start lookup searches all projects.
    if (projectName == null)
    {
      return Optional.empty();
    }
    var testApp = execContext.getTestApp();
    var project = testApp.projects().find(projectName);
    if (project == null)
    {
      // The error lists every project name, for example "Project with name X not found in [A, B]".
      var candidates = testApp.projects().all().map(Project::name).collect(Collectors.toList());
      throw new IllegalArgumentException("Project with name " + projectName + " not found in " + candidates);
    }
    return Optional.of(project);
  }

  @SuppressWarnings("cast")
  private Map<String, Object> getParmsObj()
  {
    // The double cast through the raw Map type reinterprets the String-valued params as
    // Map<String, Object>. A cast creates no new map.
    return (Map<String, Object>) (Map) state.params;
  }

  private IWorkflowSession getSession()
  {
    return getSession(state.session, execContext);
  }

  static IWorkflowSession getSession(ISession session, ExecContext execContext)
  {
    // A missing session is replaced by a new "TEST" session that uses the context's default locale
    // for both content and formatting.
    if (session == null)
    {
      var security = execContext.getTestApp().securityContext();
      session = security.sessions().create("TEST");
      session.setContentLocale(execContext.getDefaultLocale());
      session.setFormattingLocale(execContext.getDefaultLocale());
    }
    return IWorkflowSession.of(session);
  }

  private TaskResolver.RequestedTask getTask(Optional<Project> requestedProject)
  {
    // The Supplier defers creating StartLocator until TaskResolver needs a new task. state.path is
    // read at that moment.
    var startLocator = (Supplier<IProcessStart>) () -> new StartLocator(execContext.getTestApp())
            .findProcessStart(requestedProject, state.path.getQualified());
    return new TaskResolver(state).getRequestedTask(startLocator);
  }

}
