/*
 * Checks the response side of a web service call. It first checks the handling configured for a
 * service exception, then the output mappings and the output code script. Both script checks use
 * the configurator's response script model and attach their messages under output/map and
 * output/code.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

public class WebserviceResponseValidator
{
  private final WebServiceCallConfigurator configurator;
  private final ProcessValidationContext ctx;

  public WebserviceResponseValidator(WebServiceCallConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateWebServiceError();
    validateResponseMappingCode();
  }

  public void validateWebServiceError()
  {
    // Uses the shared ignorable-exception validator, passing the element and its configured
    // service exception.
    new IgnoreableExceptionConfigValidator(configurator.processElement, ctx)
            .validate(configurator.processElement.getServiceException());
  }

  public void validateResponseMappingCode()
  {
    validateResponseMappings();
    validateResponseCode();
  }

  public void validateResponseMappings()
  {
    Mappings mappings = configurator.processElement.getOutput().getMappings();

    new IvyScriptInscriptionValidator(ctx, configurator.responseScriptModel)
      .withJson(Path.of("output", "map"))
      .withValidationText("Response body ''{1}'': {0}") // special language formatter per rule
      .validateMappings(mappings);
  }

  public void validateResponseCode()
  {
    // The output code is validated as one script, unlike the mappings above, which are checked
    // mapping by mapping.
    String code = configurator.processElement.getOutput().getCode();
    new IvyScriptInscriptionValidator(ctx, configurator.responseScriptModel)
      .withJson(Path.of("output", "code"))
      .withValidationText("Response body code: {0}")
      .validateCode(code);
  }
}
