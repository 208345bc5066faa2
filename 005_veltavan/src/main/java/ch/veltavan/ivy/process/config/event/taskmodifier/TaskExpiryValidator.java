/*
 * Validates a task's expiry settings and adds each problem to the validation context's result
 * under the given path extended by "expiry". The timeout expression is always checked to yield a
 * duration. The error start target, the responsible and the priority are checked only when an
 * expiry delay is set. Every check reads the current task through the configurator and uses its
 * script model.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.error;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.process.model.element.value.task.ResponsibleType;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.security.role.ReservedRoleNames;

public class TaskExpiryValidator
{

  private final TaskModifierConfigurator configurator;
  private final ProcessValidationContext ctx;
  private final Path where;

  public TaskExpiryValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx)
  {
    // Defaults the root to "task", so messages land under "task" then "expiry".
    this(configurator, ctx, Path.of("task"));
  }

  public TaskExpiryValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx, Path path)
  {
    this.configurator = configurator;
    // Extended once here so that every sub-path below, such as "timeout" or "error", sits under
    // "expiry".
    this.where = path.add("expiry");
    this.ctx = ctx;
  }

  public void validate()
  {
    validateTimeout();
    // An empty delay skips the other checks, so faults in those settings go unreported while no
    // expiry delay is set.
    if (!configurator.getTask().expiryDelay().isEmpty())
    {
      validateErrorCode();
      validateResponsible();
      validatePriority();
    }
  }

  public void validateTimeout()
  {
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(where.add("timeout"))
            .withValidationText("Expiry timeout: {0}")
            .withRequiredReturnType(IIvyScriptClassRepository::getDurationClass)
            .validateExpression(configurator.getTask().expiryDelay().getRawExpression());
  }

  public void validateErrorCode()
  {
    ExceptionConfig expired = configurator.getTask().expiryException();
    // No target means no error start is linked, so there is nothing to look up.
    PID pid = expired.getTarget();
    if (pid == null)
    {
      return;
    }
    try
    {
      // The lookup covers the context's whole project by PID, not only the current process.
      var projectProcessManager = IProjectProcessManager.of(ctx.context().project());
      ErrorStartEvent errorStart = projectProcessManager.search().pid(pid)
              .type(ErrorStartEvent.class).findOneDeep();
      // A PID that no longer matches any error start event gives one error naming that PID.
      if (errorStart == null)
      {
        var msg = error(where.add("error"))
                .text("Task expiry exception start does not exist: " + pid);
        ctx.result().add(msg);
      }
    }
    catch (ResourceDataModelException ex)
    {
    }
  }

  public void validateResponsible()
  {
    Responsible responsible = configurator.getTask().expiryResponsible();
    // Attribute-based role or user needs a script that returns a single String.
    if (responsible.type() == ResponsibleType.ROLE_FROM_ATTRIBUTE
            || responsible.type() == ResponsibleType.USER_FROM_ATTRIBUTE)
    {
      new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
              .withJson(where.add("responsible"))
              .withValidationText("Expiry Role/User from attribute: {0}")
              .withRequiredReturnType(IIvyScriptClassRepository::getStringClass)
              .validateExpression(responsible.script());
    }
    // Members from an attribute need a script that returns a list of Strings.
    if (responsible.type() == ResponsibleType.MEMBERS_FROM_ATTRIBUTE)
    {
      new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
              .withJson(where.add("responsible"))
              .withValidationText("Expiry Members from attribute: {0}")
              .withRequiredReturnType(repo -> repo.getStringClass().getListClass())
              .validateExpression(responsible.script());
    }
    // Each named role must be a project role or a reserved name. For example, roles ["Clerk",
    // "Ghost"] where only "Clerk" exists give one error for "Ghost".
    if (responsible.type() == ResponsibleType.ROLES)
    {
      for (String roleName : responsible.roles())
      {
        if (!configurator.getProjectRoles().contains(roleName)
                && !ReservedRoleNames.isReserved(roleName))
        {
          var msg = error(where.add("responsible"))
                  .text("Expiry role '" + roleName + "' not existing");
          ctx.result().add(msg);
        }
      }
    }
  }

  public void validatePriority()
  {
    // The expiry priority expression must evaluate to an Integer.
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(where.add("priority"))
            .withRequiredReturnType(IIvyScriptClassRepository::getIntegerClass)
            .withValidationText("Expiry priority: {0}")
            .validateExpression(configurator.getTask().expiryPriority());
  }

}
