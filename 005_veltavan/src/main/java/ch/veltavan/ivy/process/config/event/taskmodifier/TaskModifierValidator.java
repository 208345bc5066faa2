/*
 * Runs every check for a task-modifying element in a fixed order: header, options, expiry, custom
 * fields, code, and finally whether the process kind allows the element. Each check uses its own
 * validator, and all of them share one configurator, context and path. All messages collect in the
 * context's result.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class TaskModifierValidator
{

  private final TaskModifierConfigurator configurator;
  private final Path where;
  private final ProcessValidationContext ctx;

  public static final String NOT_ALLOWED_IN_PROCESS_MESSAGE
          = "A Task Modifying Element should not be used inside a User Dialog.";

  public TaskModifierValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx)
  {
    // Defaults the root to "task", matching the default of the individual validators.
    this(configurator, ctx, Path.of("task"));
  }

  public TaskModifierValidator(TaskModifierConfigurator configurator, ProcessValidationContext ctx, Path path)
  {
    this.configurator = configurator;
    this.where = path;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateHeader();
    validateOptions();
    validateExpiry();
    validateCustomFields();
    validateCode();
    validateAllowedInProcess();
  }

  public void validateHeader()
  {
    new TaskHeaderValidator(configurator, ctx, where).validate();
  }

  public void validateOptions()
  {
    new TaskOptionsValidator(configurator, ctx, where).validate();
  }

  public void validateExpiry()
  {
    new TaskExpiryValidator(configurator, ctx, where).validate();
  }

  public void validateCustomFields()
  {
    // The supplier defers reading the custom fields until the check runs, so it sees the current
    // task.
    new CustomFieldValidator(
            () -> configurator.getTask().customFields(),
            configurator.scriptModel,
            ctx, where).validate();
  }

  public void validateCode()
  {
    new TaskScriptValidator(configurator, ctx, where).validate();
  }

  private void validateAllowedInProcess()
  {
    // Reports the constant message when the element sits in an HTML dialog process.
    new AllowedInProcessValidator(configurator, ctx)
            .notAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE, ProcessKind.HTML_DIALOG)
            .validate();
  }
}
