/*
 * Keeps the Ivy application and session current for each REST request while Jersey opens,
 * suspends, resumes and closes its external request scope. open creates an empty context and
 * pushes it onto a thread-local stack. push(request, app, session) later fills that top context
 * and pushes app and session onto the managers. suspend and resume take the context off the
 * current thread and put it back. close unwinds everything and destroys a session that was made
 * only for this call; manager calls run under Sudo.
 */
package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.webserver.internal.rest.security.SessionInfo;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.internal.inject.InjectionManager;
import org.glassfish.jersey.server.spi.ExternalRequestContext;
import org.glassfish.jersey.server.spi.ExternalRequestScope;

@SuppressWarnings("restriction")
public class IvyRestRequestScope implements ExternalRequestScope<IvyRestRequestScope.IvyCtxt>
{
  private static final Logger LOGGER = Logger.getLogger(IvyRestRequestScope.class);

  @Inject
  private ISecurityManager securityManager;
  @Inject
  private IApplicationConfigurationManager appManager;

  /**
   * Per-thread stack of open contexts, so nested or resumed scopes unwind in order.
   */
  private static IIvyThreadLocalStack<IvyCtxt> thread = IvyThreadContext.createNewIvyThreadLocalStack(IvyRestRequestScope.class.getSimpleName(), false);

  public void push(ContainerRequestContext request, IApplication app, SessionInfo sessionInfo)
  {
    // Fills the context that open pushed on this thread rather than creating one, so later
    // suspend, resume and close see these values.
    IvyCtxt ctxt = thread.peek();
    ctxt.app = app;
    ctxt.sessionInfo = sessionInfo;
    ctxt.request = request;

    trace("push", ctxt);

    push(ctxt);
  }

  @Override
  public ExternalRequestContext<IvyCtxt> open(InjectionManager injectionManager)
  {
    IvyCtxt ctxt = new IvyCtxt();
    trace("open", ctxt);

    pushToThread(ctxt);
    return new ExternalRequestContext<>(ctxt);
  }

  @Override
  public void suspend(ExternalRequestContext<IvyCtxt> scope, InjectionManager injectionManager)
  {
    IvyCtxt ctxt = scope.getContext();
    // Suspend pops the managers' app and session so they are not current for other work on this
    // thread until resume pushes them back.
    popFromThread();
    trace("suspend", ctxt);
    pop(ctxt);
  }

  @Override
  public void resume(ExternalRequestContext<IvyCtxt> scope, InjectionManager injectionManager)
  {
    IvyCtxt ctxt = scope.getContext();
    pushToThread(ctxt);
    trace("resume", ctxt);
    push(ctxt);
  }

  @Override
  public void close()
  {
    IvyCtxt ctxt = popFromThread();
    trace("close", ctxt);
    pop(ctxt);
    // Destroying comes last, after the session is no longer current.
    Sudo.run(() -> destroySession(ctxt.sessionInfo));
  }

  private static void pushToThread(IvyCtxt ctxt)
  {
    thread.push(ctxt);
  }

  private void push(IvyCtxt ctxt)
  {
    Sudo.run(() -> {
      appManager.pushCurrentApplication(ctxt.app);
      securityManager.pushCurrentSession(ctxt.sessionInfo.session());
    });
  }

  private static IvyCtxt popFromThread()
  {
    IvyCtxt ctxt = thread.pop();
    if (thread.isEmpty())
    {
      // Removes the thread-local once the last context is popped, so the thread keeps no empty
      // stack.
      thread.remove();
    }
    return ctxt;
  }

  private void pop(IvyCtxt ctxt)
  {
    Sudo.run(() -> {
      popApplication(ctxt.app);
      popSession(ctxt.sessionInfo);
    });
  }

  private void popApplication(IApplication application)
  {
    if (application == null)
    {
      return;
    }
    // Pops only when this app is still current; a context filled by open alone has a null app and
    // already returned above.
    if (application == appManager.getCurrentApplication())
    {
      appManager.popCurrentApplication();
    }
  }

  private void popSession(SessionInfo sessionInfo)
  {
    if (sessionInfo == null)
    {
      return;
    }
    if (sessionInfo.session() == securityManager.getCurrentSession())
    {
      securityManager.popCurrentSession();
    }
  }

  private static void destroySession(SessionInfo sessionInfo)
  {
    // Sessions flagged as existing outlive the call; only sessions without the flag are destroyed,
    // tagged with the reason AFTER-REST-CALL.
    if (sessionInfo == null || sessionInfo.existing())
    {
      return;
    }
    ISession session = sessionInfo.session();
    session.getSecurityContext().sessions().destroy(session.getIdentifier(), "AFTER-REST-CALL");
  }

  private static void trace(String state, IvyCtxt context)
  {
    LOGGER.debug(() -> state + " /t=" + Thread.currentThread() + " /r=" + context.request);
  }

  static final class IvyCtxt
  {
    private IApplication app;
    private ContainerRequestContext request;
    private SessionInfo sessionInfo;
  }

  public static class Binder extends AbstractBinder
  {
    @Override
    @SuppressWarnings("unchecked")
    protected void configure()
    {
      bind(IvyRestRequestScope.class).to(ExternalRequestScope.class);
    }
  }
}
