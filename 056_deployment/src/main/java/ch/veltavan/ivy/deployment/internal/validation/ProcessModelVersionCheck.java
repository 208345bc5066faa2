/*
 * Reports an error when the deployment targets a process model version whose release state is
 * DELETED. With no target version, or any other state, nothing is reported.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;

public class ProcessModelVersionCheck implements DeploymentValidator
{
  @Override
  public void validate(ValidationContext context)
  {
    new Validator(context).validate();
  }

  private static class Validator
  {
    private final ValidationContext ctx;

    private Validator(ValidationContext ctx)
    {
      this.ctx = ctx;
    }

    private void validate()
    {
      if (!isDeleted())
      {
        return;
      }
      var issue = ValidationIssue.error()
              .message("The process model version ''{0}'' in application ''{1}'' is in "
                      + "release state DELETED. "
                      + "Projects cannot be deployed to process model versions that in are DELETED.")
              .howToFix("Deploy the project to another process model version.")
              .arg(ctx.targetPmv().get().getVersionName())
              .arg(ctx.targetApp().getName());
      ctx.issue(issue);
    }

    private boolean isDeleted()
    {
      // An absent target version maps to false, so no issue is raised.
      return ctx.targetPmv()
              .map(pmv -> pmv.getReleaseState().equals(ReleaseState.DELETED))
              .orElse(false);
    }
  }
}
