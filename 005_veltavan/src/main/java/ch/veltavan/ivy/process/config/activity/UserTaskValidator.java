/*
 * Validates a user task by running four validators in a fixed order: task modifier, case modifier,
 * call and scriptable output. Each one gets the matching configurator from UserTaskConfigurator,
 * and all of them share the same validation context.
 */
package ch.veltavan.ivy.process.config.activity;

import ch.veltavan.ivy.process.config.activity.call.dialog.CallValidator;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public final class UserTaskValidator implements ElementValidator {

  private final UserTaskConfigurator configurator;

  public UserTaskValidator(UserTaskConfigurator configurator) {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx) {
    // Each validator runs in turn on the same context. Apart from the task modifier, every
    // to...Configurator call here builds a fresh configurator around the shared script model.
    new TaskModifierValidator(configurator.toTaskModifierConfigurator(), ctx).validate();
    new CaseModifierValidator(configurator.toCaseModifierConfigurator(), ctx).validate();
    new CallValidator(configurator.toCallConfigurator(), ctx).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }

}
