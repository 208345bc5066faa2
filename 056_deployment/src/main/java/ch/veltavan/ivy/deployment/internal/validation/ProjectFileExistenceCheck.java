/*
 * Reports an error for each of three project files that is missing from the project to deploy. The
 * checks are independent, so every missing file gets its own issue.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.ivy.deployment.validation.DeploymentValidator;
import ch.veltavan.ivy.deployment.validation.ValidationContext;
import ch.veltavan.ivy.deployment.validation.ValidationIssue;

import org.eclipse.core.resources.IProject;

public class ProjectFileExistenceCheck implements DeploymentValidator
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
      // A null project counts as missing every file, so it produces three errors, one per checked
      // name.
      if (projectToDeploy == null || !projectToDeploy.getFile(fileName).exists())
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
