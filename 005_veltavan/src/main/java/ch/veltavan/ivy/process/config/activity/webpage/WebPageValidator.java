/*
 * Validates a web page by running two validators in turn against the same result context, first
 * the page settings and then the access protection.
 */
package ch.veltavan.ivy.process.config.activity.webpage;

import ch.veltavan.ivy.process.config.event.end.PageModifierValidator;
import ch.veltavan.ivy.process.config.event.start.protect.ProtectedElementValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class WebPageValidator implements ElementValidator
{
  private final WebPageConfigurator configurator;

  public WebPageValidator(WebPageConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext result)
  {
    // Both validators write into the same result, so findings from both checks are collected
    // together.
    new PageModifierValidator(configurator.toPageModifierConfigurator(), result).validate();

    new ProtectedElementValidator(configurator.toProtectedActivityConfigurator(), result).validate();
  }

}
