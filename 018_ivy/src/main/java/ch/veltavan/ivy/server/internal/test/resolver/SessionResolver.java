/*
 * Resolves IWorkflowSession test parameters through the deployment context's
 * createResolvedSession, called for each parameter resolved; any @Named qualifier is ignored.
 */
package ch.veltavan.ivy.server.internal.test.resolver;

import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;
import ch.veltavan.ivy.workflow.IWorkflowSession;

public class SessionResolver extends AbstractResolver
{
  public SessionResolver()
  {
    super(IWorkflowSession.class);
  }

  @Override
  protected Object resolveParameter(ProjectDeployerJu5Context ctx, String qualifier)
  {
    return ctx.createResolvedSession();
  }
}
