/*
 * Rejects deployment into a process model version whose release state is DELETED by reporting a
 * single error through the context. Any other state, or a context without a target process model
 * version, reports nothing.
 */
package ch.veltavan.ivy.deployment.validation.impl;

import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;

public class ProcessModelDeploymentValidator implements DeploymentValidator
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
              .message("The process model version ''{0}'' in application ''{1}'' is in release state DELETED. "
                      + "Projects cannot be deployed to process model versions that in are DELETED.")
              .howToFix("Deploy the project to another process model version.")
              .arg(ctx.targetPmv().get().getVersionName())
              .arg(ctx.targetApp().getName());
      ctx.issue(issue);
    }
    
    private boolean isDeleted()
    {
      // An absent target process model version counts as not deleted, so validation passes.
      return ctx.targetPmv()
              .map(pmv -> ReleaseState.DELETED.equals(pmv.getReleaseState()))
              .orElse(false);
    }
  }
}
