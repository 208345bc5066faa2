/*
 * Checks three fixed paths relative to the project root, in the order listed in validate, and
 * reports through the context. A project lacking all three files gets three separate issues, one
 * per path, rather than a single combined one.
 */
package ch.veltavan.ivy.deployment.validation.impl;

import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;

import org.eclipse.core.resources.IProject;

/**
 * Reports an error for each required project file that is missing in the project to deploy.
 */
public class ProjectFileDeploymentValidator implements DeploymentValidator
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
      check(".project");
      check(".settings/ch.veltavan.ivy.designer.prefs");
      check(".classpath");
    }

    private void check(String fileName)
    {
      IProject projectToDeploy = ctx.projectToDeploy();
      // A null project is treated as missing every file, producing the same error for each of the
      // three paths instead of failing.
      if (projectToDeploy == null ||
              !projectToDeploy.getFile(fileName).exists())
      {
        var issue = ValidationIssue.error()
              .message("The project file ''{0}'' must exist otherwise the project will not work correctly")
              .arg(fileName)
              .howToFix("Ensure that the project file exists");
        ctx.issue(issue);
      }
    }
  }
}
