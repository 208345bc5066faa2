/*
 * Validates a web service call element by running the request, cache and response validators in
 * that order. They share one validation context, and each is built anew from the configurator.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class WebServiceCallValidator implements ElementValidator {

  private final WebServiceCallConfigurator configurator;

  public WebServiceCallValidator(WebServiceCallConfigurator configurator) {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx) {
    new WebserviceRequestValidator(configurator, ctx).validate();
    new CachableValidator(configurator.toCachableConfigurator(), ctx).validate();
    new WebserviceResponseValidator(configurator, ctx).validate();
  }
}
