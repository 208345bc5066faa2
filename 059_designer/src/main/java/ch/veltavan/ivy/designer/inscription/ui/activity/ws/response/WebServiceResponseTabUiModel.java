/*
 * Holds the values edited on the response tab: the call's output mapping code and the choice of
 * how a web service exception is handled. Each is read from and written to the WebServiceCall
 * through the model's getter and setter. Both values are checked by a WebserviceResponseValidator
 * made for each validation result, and both are registered as children of the tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.response;

import ch.veltavan.ivy.designer.inscription.ui.activity.ws.request.WebServiceRequestTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.common.error.IgnoreableExceptionConfigDisplayTextProvider;
import ch.veltavan.ivy.designer.inscription.ui.common.error.IgnoreableExceptionConfigListFactory;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebserviceResponseValidator;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.validation.ValidationState;

class WebServiceResponseTabUiModel extends UiModel<WebServiceCall, WebServiceCallConfigurator>
{
  public final UiMappingCodeModel response;
  public final UiComboModel<IgnoreableExceptionConfig> webServiceError;
  private UiModelValidation<WebserviceResponseValidator> modelValidation;

  WebServiceResponseTabUiModel(WebServiceCallConfigurator configurator, WebServiceRequestTabUiModel requestTabUiModel)
  {
    super(configurator);
    // The factory builds a fresh WebserviceResponseValidator for each validation run, bound to the
    // configurator and the given result.
    modelValidation = new UiModelValidation<>(result -> new WebserviceResponseValidator(configurator, result));

    // Edits the call's output mapping, defaults to a single mapping of "out" to "in", and is
    // declared dependent on the request tab's operations value.
    response = create()
      .mappingCode(model::getOutput, model::setOutput, configurator.responseScriptModel)
      .withValidator(this::validateResponseMappingCode)
      .withDefaultValue(new MappingCode(new Mappings(new Mapping("out","in"))))
      .dependsOnValueOf(requestTabUiModel.operations);

    // The combo offers the entries from getWebServiceErrors, defaults to the config for the web
    // service exception error code, and labels entries with a text provider that knows the model.
    webServiceError = create()
      .combo(model::getServiceException, model::setServiceException, this::getWebServiceErrors)
      .withValidator(this::validateWebServiceError)
      .withDefaultValue(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_WEB_SERVICE_EXCEPTION))
      .withDisplayTextProvider(new IgnoreableExceptionConfigDisplayTextProvider(model));

    // Registers both values under the tab model.
    tab.addChild(response).addChild(webServiceError);
  }

  /**
   * Both validate methods delegate to modelValidation, which runs the named check on a newly built
   * validator.
   */
  private ValidationState validateResponseMappingCode()
  {
    return modelValidation.validateWith(validator -> validator.validateResponseMappingCode());
  }
  
  /**
   * Builds the combo choices: the web service exception error code, the option to ignore the
   * error, and any legacy errors found on the model, collected into an array.
   */
  private IgnoreableExceptionConfig[] getWebServiceErrors()
  {
    return IgnoreableExceptionConfigListFactory.withErrorCode(ErrorCode.IVY_ERROR_WEB_SERVICE_EXCEPTION)
            .withIgnoreError()
            .withLegacyErrors(model)
            .toIgnoreableExceptionConfigs().stream()
            .toArray(IgnoreableExceptionConfig[]::new);
  }
  
  private ValidationState validateWebServiceError()
  {
    return modelValidation.validateWith(validator -> validator.validateWebServiceError());
  }
}
