/*
 * Runs a test invocation inside five nested Ivy contexts built from the project deployer's state.
 * These are the test app's security context, the test app, the session for the current scope, the
 * test process model version, and a script object environment made from that version and session.
 */
package ch.veltavan.ivy.bpm.exec.client.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.request.impl.IvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironmentContext;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.server.internal.test.AbstractScopeContext;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import org.junit.jupiter.api.extension.InvocationInterceptor;

public final class IvyProcessTestScopeContext extends AbstractScopeContext
{
  private final ProjectDeployerJu5Context context;

  public IvyProcessTestScopeContext(ProjectDeployerJu5Context context)
  {
    this.context = context;
  }

  @Override
  public <T> T callInScopeContext(InvocationInterceptor.Invocation<T> invocation) throws Exception
  {
    // All values are fetched once per invocation, before any context is entered.
    IApplication app = context.getTestApp();
    ISecurityContext securityContext = app.getSecurityContext();
    IWorkflowSession session = context.getSessionForScope();
    IProcessModelVersion pmv = context.getTestPmv();
    var ivyScriptEnv = new IvyScriptObjectEnvironment(pmv, session);
    // The security context is outermost, then application, session, process model version and
    // script environment, with super.callInScopeContext running innermost so the invocation sees
    // all five. Its result is returned through each layer.
    return new SecurityContextContext(securityContext).callInContext(() -> {
      return new ApplicationContext(app).callInContext(() -> {
        return new SessionContext(session).callInContext(() -> {
          return new ProcessModelVersionContext(pmv).callInContext(() -> {
            return new IvyScriptObjectEnvironmentContext(ivyScriptEnv).callInContext(() -> {
              return super.callInScopeContext(invocation);
            });
          });
        });
      });
    });
  }
}
