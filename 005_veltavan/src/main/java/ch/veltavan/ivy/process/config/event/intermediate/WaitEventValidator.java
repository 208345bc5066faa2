/*
 * Validates a wait event by running, in a fixed order, the validators for its Java bean, event ID,
 * expiry, task modifier and script output. Each one works on a configurator taken from the same
 * WaitEventConfigurator. All of them add their messages to the one validation context, so the
 * results of every part are collected together.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanValidator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class WaitEventValidator implements ElementValidator
{

  private final WaitEventConfigurator configurator;

  public WaitEventValidator(WaitEventConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    new JavaBeanValidator(this.configurator.toJavaBeanConfigurator(), ctx).validate();
    new EventIdValidator(this.configurator.toEventConfigurator(), ctx).validate();
    new EventExpiryValidator(this.configurator.toExpiryConfigurator(), ctx).validate();
    new TaskModifierValidator(this.configurator.toTaskModifierConfigurator(), ctx).validate();
    new ScriptableOutputValidator(this.configurator.toScriptConfigurator(), ctx).validate();
  }

}
