/*
 * Resolves test parameters typed as IApplication, or a supertype, to the deployment context's test
 * application, ignoring any @Named qualifier.
 */
package ch.veltavan.ivy.server.internal.test.resolver;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

public class ApplicationResolver extends AbstractResolver
{
  public ApplicationResolver()
  {
    super(IApplication.class);
  }

  @Override
  protected Object resolveParameter(ProjectDeployerJu5Context ctx, String qualifier)
  {
    return ctx.getTestApp();
  }
}
