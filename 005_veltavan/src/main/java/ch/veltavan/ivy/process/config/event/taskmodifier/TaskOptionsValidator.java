/*
 * Validates a task's responsible assignment, its delay expression and its notification template,
 * and adds error or warning messages to the validation context's result. Messages are placed under
 * a JSON path that is rooted at "task" unless the caller passes another path. validate always runs
 * the responsible and delay checks, and runs the template check only when the context is not a
 * Maven build. Each check reads the task again from the configurator, so the public methods can
 * also be called on their own.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.task.ResponsibleType;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.security.role.ReservedRoleNames;

public class TaskOptionsValidator
{
  private final TaskModifierConfigurator configurator;
  private final ProcessValidationContext ctx;
  private final Path where;

  public TaskOptionsValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx)
  {
    this(configurator, ctx, Path.of("task"));
  }

  public TaskOptionsValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx, Path path)
  {
    this.configurator = configurator;
    this.ctx = ctx;
    this.where = path;
  }

  public void validate()
  {
    validateResponsible();
    validateDelay();
    if (!ctx.context().isMaven())
    {
      validateNotificationTemplate();
    }
  }

  public void validateResponsible()
  {
    var responsible = configurator.getTask().responsible();
    // A responsible of type DELETE_TASK has no roles or script to check, so the method stops here.
    if (ResponsibleType.DELETE_TASK == responsible.type())
    {
      return;
    }
    // For ROLES, each listed name must be either a project role or a reserved role name. Each
    // unknown name gets its own error, so two unknown roles give two messages. The method returns
    // afterwards, so no script check runs for this type.
    if (ResponsibleType.ROLES == responsible.type())
    {
      for (var roleName : responsible.roles())
      {
        if (!configurator.getProjectRoles().contains(roleName) && !ReservedRoleNames.isReserved(roleName))
        {
          var msg = Message.error(where.add("responsible"))
            .text("Responsible role '" + roleName + "' not existing");
          ctx.result().add(msg);
        }
      }
      return;
    }

    // Every other type is checked as an expression. The three ifs below only add a text and a
    // required return type, so a type that matches none of them is still checked, with no return
    // type required.
    var scriptValidator = new IvyScriptInscriptionValidator(ctx, configurator.scriptModel);
    if (responsible.type() == ResponsibleType.ROLE_FROM_ATTRIBUTE)
    {
      scriptValidator
        .withValidationText("Responsible task role: {0}")
        .withRequiredReturnType(IIvyScriptClassRepository::getStringClass);
    }
    if (responsible.type() == ResponsibleType.USER_FROM_ATTRIBUTE)
    {
      scriptValidator
        .withValidationText("Responsible task user: {0}")
        .withRequiredReturnType(IIvyScriptClassRepository::getStringClass);
    }
    if (responsible.type() == ResponsibleType.MEMBERS_FROM_ATTRIBUTE)
    {
      // Unlike the role and user cases, members must evaluate to a list of strings rather than a
      // single string.
      scriptValidator
        .withValidationText("Responsible task members: {0}")
        .withRequiredReturnType(repo -> repo.getStringClass().getListClass());
    }
    scriptValidator
      .withJson(where.add("responsible"))
      .validateExpression(responsible.script());
  }

  public void validateDelay()
  {
    // The delay is an optional-free expression check whose result type must be the Duration class
    // of the script repository.
    new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
      .withJson(where.add("delay"))
      .withValidationText("Task delay: {0}")
      .withRequiredReturnType(IIvyScriptClassRepository::getDurationClass)
      .validateExpression(configurator.getTask().delay());
  }

  public void validateNotificationTemplate()
  {
    var notification = configurator.getTask().notification();
    // When notifications are suppressed the template is never used, so no message is raised.
    if (notification.suppress())
    {
      return;
    }
    var template = notification.template();
    if (configurator.getAvailableNotificationTemplates().contains(template))
    {
      return;
    }
    // A template that is not in the available list is only a warning, not an error.
    var msg = Message.warn(where.add("notification").add("template"))
      .text("Task notification template: Template '" + template + "' does not exist");
    ctx.result().add(msg);
  }

}
