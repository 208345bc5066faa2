/*
 * Checks the response side of a REST client call and adds its findings to the validation context's
 * result under the "response" JSON path. The payload's mapping scripts and code are validated
 * against the configurator's response script model. Then the client-error and status-error codes
 * each report their own validation message as a warning. validate runs these checks in a fixed
 * order, and each public method can also be called alone.
 */
package ch.veltavan.ivy.process.config.activity.call.rest;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import org.apache.commons.lang3.StringUtils;

public class RestResponseValidator {

  private static final Path RESPONSE_PATH = Path.of("response");
  private final RestClientCallConfigurator configurator;
  private final ProcessValidationContext ctx;

  public RestResponseValidator(RestClientCallConfigurator configurator, ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate() {
    validateResponseMappingCode();
    validateClientError();
    validateStatusError();
  }

  public void validateResponseMappingCode() {
    validateResponseMappings();
    validateResponseCode();
  }

  public void validateResponseMappings() {
    Mappings mappings = configurator.processElement.getResponse().getPayload().getMappings();
    responseTabScriptsValidator()
            .withValidationText("Response mapping ''{1}'': {0}")
            .withJson(RESPONSE_PATH.add("entity", "map"))
            .validateMappings(mappings);
  }

  public void validateResponseCode() {
    responseTabScriptsValidator()
            .withValidationText("Response script: {0}")
            .withJson(RESPONSE_PATH.add("entity", "code"))
            .validateCode(configurator.processElement.getResponse().getPayload().getCode());
  }

  private IvyScriptInscriptionValidator responseTabScriptsValidator() {
    return new IvyScriptInscriptionValidator(ctx, configurator.responseScriptModel);
  }

  public void validateStatusError() {
    validateErrorCode("status error",
            configurator.processElement.getResponse().getStatusError(),
            RESPONSE_PATH.add("statusError"));
  }

  public void validateClientError() {
    validateErrorCode("client error",
            configurator.processElement.getResponse().getClientError(),
            RESPONSE_PATH.add("clientError"));
  }

  /**
   * The error code supplies its own validation message. A null or blank message means the code is
   * valid and nothing is reported. Otherwise a status error with message "x" yields "Invalid
   * status error code: x".
   */
  private void validateErrorCode(String name, ErrorCode code, Path where) {
    String validation = code.getValidationMessage();
    if (StringUtils.isNotBlank(validation)) {
      var msg = warn(where)
              .text("Invalid " + name + " code: " + validation);
      ctx.result().add(msg);
    }
  }

}
