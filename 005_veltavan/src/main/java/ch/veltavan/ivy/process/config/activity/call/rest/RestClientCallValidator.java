/*
 * Validates a REST client call by running the request validator and then the response validator,
 * both with the same configurator and validation context.
 */
package ch.veltavan.ivy.process.config.activity.call.rest;

import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;

public class RestClientCallValidator implements ElementValidator {

  private final RestClientCallConfigurator configurator;

  public RestClientCallValidator(RestClientCallConfigurator configurator) {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx) {
    new RestRequestValidator(configurator, ctx).validate();
    new RestResponseValidator(configurator, ctx).validate();
  }

}
