/*
 * Validates a task switch event by running the output-script, case-modifier, page-modifier and
 * task-modifier validators in that order. Each runs on a configurator from
 * TaskSwitchEventConfigurator, and all messages are collected in the same validation context.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.config.event.end.PageModifierValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class TaskSwitchEventValidator implements ElementValidator
{
  private final TaskSwitchEventConfigurator configurator;

  public TaskSwitchEventValidator(TaskSwitchEventConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
    new CaseModifierValidator(configurator.toCaseModifierConfigurator(), ctx).validate();
    new PageModifierValidator(configurator.toPageModifierConfigurator(), ctx).validate();
    // This is the configurator's single shared task modifier, not a new instance.
    var taskConfig = configurator.toTaskModifierConfigurator();
    new TaskModifierValidator(taskConfig, ctx).validate();
  }
}
