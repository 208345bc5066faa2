/*
 * Validates a third-party wait event by running a contributed validator first, if one is set, and
 * then validators for the event id, expiry, task modifier and script output. All of them write
 * into the same validation context, and the event id, expiry and script output configurators are
 * freshly built on each run.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class ThirdPartyWaitEventValidator implements ElementValidator
{
  private final ThirdPartyWaitEventConfigurator configurator;
  private ElementValidator contributed;

  public ThirdPartyWaitEventValidator(ThirdPartyWaitEventConfigurator configurator)
  {
    this.configurator = configurator;
  }

  /**
   * Only one contributed validator is held, and a later call replaces the earlier one.
   */
  public void contribute(ElementValidator thirdPartyValidator)
  {
    this.contributed = thirdPartyValidator;
  }

  @Override
  public void validate(ProcessValidationContext result)
  {
    if (contributed != null)
    {
      contributed.validate(result);
    }
    // The built-in checks run whether or not a validator was contributed.
    new EventIdValidator(configurator.toEventConfigurator(), result).validate();
    new EventExpiryValidator(configurator.toExpiryConfigurator(), result).validate();
    new TaskModifierValidator(configurator.toTaskModifierConfigurator(), result).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), result).validate();
  }
}
