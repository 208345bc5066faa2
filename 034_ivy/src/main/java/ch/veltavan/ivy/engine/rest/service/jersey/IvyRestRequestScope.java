/*
 * Ties each Jersey request to the ivy thread context. It keeps a per-thread stack of IvyCtxt
 * objects and mirrors the top one onto the current application and session held by the managers.
 * Jersey calls open when a request starts, suspend and resume around thread switches, and close at
 * the end. The public push fills the context that open just created. All manager pushes and pops
 * run inside Sudo.run.
 */
package ch.veltavan.ivy.engine.rest.service.jersey;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.engine.rest.service.jersey.security.SessionInfo;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.internal.inject.InjectionManager;
import org.glassfish.jersey.server.spi.ExternalRequestContext;
import org.glassfish.jersey.server.spi.ExternalRequestScope;

public class IvyRestRequestScope implements ExternalRequestScope<IvyRestRequestScope.IvyCtxt>
{
  private static final Logger LOGGER = Logger.getLogger(IvyRestRequestScope.class);

  @Inject
  private ISecurityManager securityManager;
  @Inject
  private IApplicationConfigurationManager appManager;

  /**
   * The field is static, so every instance shares the same per-thread stack.
   */
  private static IIvyThreadLocalStack<IvyCtxt> thread = IvyThreadContext.createNewIvyThreadLocalStack(IvyRestRequestScope.class.getSimpleName(), false);

  /**
   * Fills the current ctxt with the given request, application and session and pushes it.
   */
  public void push(ContainerRequestContext request, IApplication app, SessionInfo sessionInfo)
  {
    // This peeks rather than creates, so open must already have pushed a context on this thread.
    // The context is filled in place, and the same object later reaches suspend, resume and close.
    var ctxt = thread.peek();
    ctxt.app = app;
    ctxt.sessionInfo = sessionInfo;
    ctxt.request = request;
    trace("push", ctxt);
    push(ctxt);
  }

  @Override
  public ExternalRequestContext<IvyCtxt> open(InjectionManager injectionManager)
  {
    var ctxt = new IvyCtxt();
    trace("open", ctxt);
    pushToThread(ctxt);
    return new ExternalRequestContext<>(ctxt);
  }

  @Override
  public void suspend(ExternalRequestContext<IvyCtxt> scope, InjectionManager injectionManager)
  {
    IvyCtxt ctxt = scope.getContext();
    // Suspend pops both the thread stack and the managers; resume reverses both using the same
    // context object.
    popFromThread();
    trace("suspend", ctxt);
    pop(ctxt);
  }

  @Override
  public void resume(ExternalRequestContext<IvyCtxt> scope, InjectionManager injectionManager)
  {
    var ctxt = scope.getContext();
    pushToThread(ctxt);
    trace("resume",  ctxt);
    push(ctxt);
  }

  @Override
  public void close()
  {
    IvyCtxt ctxt = popFromThread();
    trace("close",  ctxt);
    pop(ctxt);

    // This runs after the managers are popped, so the session is no longer current when it is
    // destroyed.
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
    var ctxt  = thread.pop();
    // Removing the thread-local once the stack is empty leaves no context behind on a reused
    // thread.
    if (thread.isEmpty())
    {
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
    // The application is popped only while it is still on top, and a null app returns early, so
    // the manager is left untouched in those cases.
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
    // Nothing is destroyed when no SessionInfo was set or when it reports an existing session;
    // only sessions flagged as not existing are destroyed after the call.
    if (sessionInfo == null || sessionInfo.existing())
    {
      return;
    }
    var session = sessionInfo.session();
    session.getSecurityContext().sessions().destroy(session.getIdentifier(), "AFTER-REST-CALL");
  }

  private static void trace(String state, IvyCtxt context)
  {
    LOGGER.debug(() -> state + " /t="+Thread.currentThread() + " /r=" + context.request);
  }

  final static class IvyCtxt
  {
    private IApplication app;
    private SessionInfo sessionInfo;
    private ContainerRequestContext request;
  }

  public static class Binder extends AbstractBinder
  {
    @Override
    protected void configure()
    {
      // Registers this class as Jersey's ExternalRequestScope, so Jersey drives open, suspend,
      // resume and close.
      bind(IvyRestRequestScope.class).to(ExternalRequestScope.class);
    }
  }
}
