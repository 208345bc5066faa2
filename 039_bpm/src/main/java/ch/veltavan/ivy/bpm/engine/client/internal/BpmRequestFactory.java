/*
 * Turns a BpmRequest into a root process request for the engine. createRequest writes the session
 * and the resolved task back into the BpmRequest. It takes the process model version from the
 * requested model name, or else from the task. It then builds an HTTP process request or a plain
 * one, depending on http.enable. Session and HTTP request creation are package-visible static
 * helpers.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.internal.http.BpmClientHttpRequest;
import ch.veltavan.ivy.bpm.engine.client.internal.http.BpmClientHttpSession;
import ch.veltavan.ivy.htmldialog.request.HttpProcessRequestFactory;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Creates the process request for a {@link BpmRequest}: resolves the session,
 * the process model version and the task.
 */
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
    // This writes into the caller's BpmRequest; a null session is replaced by a new TEST session.
    this.state.session = getSession();
    Optional<IWorkflowProcessModelVersion> requestedPmv = findRequestedPmv(state.processModelName);
    TaskResolver.RequestedTask requestedTask = getTask(requestedPmv);
    this.state.task = requestedTask.task();
    // Without a model name, the version comes from the task resolved just above, so this line must
    // follow getTask.
    IProcessModelVersion pmv = requestedPmv.orElseGet(() -> state.task.getProcessModelVersion());
    if (state.http.enable)
    {
      HttpServletRequest httpRequest = createHttpRequest(state.session, state.http.method);
      return HttpProcessRequestFactory.createRootHttpProcessRequest(
              httpRequest, pmv, state.path.getQualified(), getParmsObj(), state.task, state.session, requestedTask.isNew());
    }
    return RequestFactory.createRootProcessRequest(pmv, state.path.getQualified(), getParmsObj(), state.task,
            state.session);
  }

  static HttpServletRequest createHttpRequest(ISession session, String method)
  {
    ISessionInternal s = (ISessionInternal) session;
    // The HttpSession is obtained through the engine session under the BpmClientHttpSession
    // servlet context key, with BpmClientHttpSession::new given as the factory.
    HttpSession httpSession = s.getOrComputeSession(BpmClientHttpSession.SERVLET_CONTEXT, BpmClientHttpSession::new);
    return new BpmClientHttpRequest(httpSession, method);
  }
  
  Optional<IWorkflowProcessModelVersion> findRequestedPmv(String processModelName)
  {
    // No name means no version constraint; createRequest then falls back to the task's version.
    if (processModelName == null)
    {      
      return Optional.empty();
    }
    // orElseThrow throws NoSuchElementException if the test app's id is not in the repository.
    IApplication testApp = IApplicationRepository.instance().findById(execContext.getTestApp().id()).orElseThrow();
    IProcessModel pm = testApp.findProcessModel(processModelName);
    if (pm == null)
    {
      List<String> candidates = testApp.getProcessModelsSortedByName().stream().map(IProcessModel::getName).collect(Collectors.toList());
      // Example: asking for Foo when only A and B exist gives "Process model with name Foo not
      // found in [A, B]".
      throw new IllegalArgumentException("Process model with name "+processModelName+" not found in " + candidates);
    }
    return Optional.of(IWorkflowProcessModelVersion.of(pm.getReleasedProcessModelVersion()));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private Map<String, Object> getParmsObj()
  {
    // This is an unchecked view of the same params map, not a copy, so the engine receives the
    // live map.
    var asIs = (Map<String, Object>)(Map)state.params;
    return asIs;
  }

  private IWorkflowSession getSession()
  {
    return getSession(state.session, execContext);
  }
  
  static IWorkflowSession getSession(ISession session, ExecContext execContext)
  {
    if (session == null)
    {
      // A new session takes both its content and formatting locale from the context default; a
      // given session is used unchanged.
      ISecurityContext security = execContext.getTestApp().securityContext();
      session = security.sessions().create("TEST");
      session.setContentLocale(execContext.getDefaultLocale());
      session.setFormattingLocale(execContext.getDefaultLocale());
    }
    return IWorkflowSession.of(session);
  }

  private TaskResolver.RequestedTask getTask(Optional<IWorkflowProcessModelVersion> requestedPmv)
  {
    // The start lookup is deferred in a Supplier and runs only if TaskResolver calls it; an empty
    // version maps to an empty project.
    Supplier<IProcessStart> startLocator = () -> new StartLocator(execContext.getTestApp()).
            findProcessStart(requestedPmv.map(ch.veltavan.ivy.application.project.Project::of), state.path.getQualified());
    return new TaskResolver(state).getRequestedTask(startLocator);
  }
}
