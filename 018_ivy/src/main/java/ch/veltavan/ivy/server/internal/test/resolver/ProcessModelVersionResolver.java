/*
 * Resolves test parameters typed as IProcessModelVersion, or a supertype, to the deployment
 * context's test process model version, ignoring any @Named qualifier.
 */
package ch.veltavan.ivy.server.internal.test.resolver;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

public class ProcessModelVersionResolver extends AbstractResolver
{
  public ProcessModelVersionResolver()
  {
    super(IProcessModelVersion.class);
  }

  @Override
  protected Object resolveParameter(ProjectDeployerJu5Context ctx, String qualifier)
  {
    return ctx.getTestPmv();
  }
}
