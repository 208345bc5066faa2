/*
 * Checks the permission settings of a protected element. The chosen role-violation exception must
 * be among the exceptions its configurator offers, and every permitted role must exist in the
 * project. Errors are added to the context's result under paths below "permission". validate runs
 * the exception check first, then the role check.
 */
package ch.veltavan.ivy.process.config.event.start.protect;

import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class ProtectedElementValidator
{
  private final ProtectedElementConfigurator configurator;
  private final ProcessValidationContext ctx;

  /**
   * The sub path "error" is appended for the exception check and "role" for the role check.
   */
  protected static final ProjectValidatorResult.Path LOCATION = ProjectValidatorResult.Path.of("permission");

  public ProtectedElementValidator(ProtectedElementConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateErrorViolation();
    validateRole();
  }

  public void validateErrorViolation()
  {
    var ex = configurator.getException();
    var exception = ex.getConfig().get();
    // Fails when the configured exception is not in the offered list. The message then names the
    // raw pid of that exception's target.
    if(!ex.getExceptions().contains(exception))
    {
      var msg = ProjectValidatorResult.Message.error(LOCATION.add("error"))
        .text("Role violation: target '" +exception.getTarget().getRawPid()+ "' not existing.");
      ctx.result().add(msg);
    }
  }

  public void validateRole()
  {
    for (String role : configurator.getPermissions().roles())
    {
      // getProjectRoles is called once per permitted role. For ProtectedStartConfigurator this
      // rebuilds the whole role list each time. Example: permitted [R, X] in a project with only R
      // gives one error, for X.
      if (!configurator.getProjectRoles().contains(role))
      {
        var msg = ProjectValidatorResult.Message.error(LOCATION.add("role"))
                .text("Permitted Role: '" + role + "' not existing.");
        ctx.result().add(msg);
      }
    }
  }

}
