/*
 * Validates the task script of a task modifier as IvyScript code against the configurator's
 * post-construct scripting model. Messages go under "code" below a path that defaults to "task".
 * validate only delegates to validateScript.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class TaskScriptValidator
{
  private final TaskModifierConfigurator configurator;
  private final ProcessValidationContext ctx;
  private final Path where;

  public TaskScriptValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx)
  {
    this(configurator, ctx, Path.of("task"));
  }

  public TaskScriptValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx, Path path)
  {
    this.configurator = configurator;
    this.ctx = ctx;
    this.where = path;
  }

  public void validate()
  {
    validateScript();
  }

  public void validateScript()
  {
    // validateCode is used because the script is a block of statements, not a single expression,
    // and no return type is required.
    new IvyScriptInscriptionValidator(ctx, configurator.postConstructModel)
      .withJson(where.add("code"))
      .withValidationText("Task Script: {0}")
      .validateCode(configurator.getTask().script());
  }

}
