/*
 * Checks a task switch gateway: first its output script, then its case modifier and page modifier.
 * After that it runs a TaskModifierValidator for each task config on the element, each with its
 * own configurator and result path.
 */
package ch.veltavan.ivy.process.config.gateway;

import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.config.event.end.PageModifierValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class TaskSwitchGatewayValidator implements ElementValidator
{
  private final TaskSwitchGatewayConfigurator configurator;

  public TaskSwitchGatewayValidator(TaskSwitchGatewayConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
    new CaseModifierValidator(configurator.toCaseModifierConfigurator(), ctx).validate();
    new PageModifierValidator(configurator.toPageModifierConfigurator(), ctx).validate();

    // Counts from zero in the order the configs are iterated, so messages point to tasks/0,
    // tasks/1 and so on.
    var taskIndex=0;
    for (var task : configurator.getElement().getTaskConfigs())
    {
      var path = ProjectValidatorResult.Path.of("tasks").add(taskIndex++);
      // Each task gets its own configurator, bound to that config's identifier.
      new TaskModifierValidator(configurator.toTaskModifierConfigurator(task), ctx, path).validate();
    }
  }
}
