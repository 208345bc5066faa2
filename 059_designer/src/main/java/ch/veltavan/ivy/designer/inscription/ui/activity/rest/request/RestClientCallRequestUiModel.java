/*
 * UI model of the Request tab for a REST client call, holding the target, JAX-RS and body
 * sub-models. The constructor builds them in order: validation first, then the target, then the
 * JAX-RS group and script, then the body. RestBodyUiModel and createJaxRsGroup read target,
 * modelValidation and the configurator while they are being built. The JAX-RS group is visible
 * only for the JAX_RS method and is enabled only when a client is selected.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import static ch.veltavan.ivy.process.model.element.activity.RestClientCall.HttpMethod.JAX_RS;

import ch.veltavan.ivy.designer.inscription.ui.masks.DecoratorUpdater;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestRequestValidator;
import ch.veltavan.ivy.process.config.element.ElementHolder;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiGroupModel;

import org.apache.commons.lang3.StringUtils;

public class RestClientCallRequestUiModel extends UiModel<RestClientCall, RestClientCallConfigurator> {

  public final RestTargetUiModel target;
  
  public final UiGroupModel jaxRsGroup;
  
  public final UiScriptEditorModel jaxRsScript;
  
  public final RestBodyUiModel body;
  
  final UiModelValidation<RestRequestValidator> modelValidation;

  @SuppressWarnings("unchecked")
  public RestClientCallRequestUiModel(RestClientCallConfigurator elementConfigurator) {
    super(elementConfigurator);
    
    // Each validation run gets a RestRequestValidator built from the configurator and the result
    // object handed in by UiModelValidation.
    this.modelValidation = new UiModelValidation<>(result -> 
      new RestRequestValidator(elementConfigurator, result));
    
    target = new RestTargetUiModel(this);
    jaxRsGroup = createJaxRsGroup();
    jaxRsScript = createJaxRsScript();
    body = new RestBodyUiModel(this);
    
    // Only the JAX-RS script is added here, because RestBodyUiModel adds its own inputs to the
    // tab.
    tab.addChild(jaxRsScript);
  }

  private UiGroupModel createJaxRsGroup() {
    return create().group()
      .dependsOnValueOf(target.method)
      .dependsOnValueOf(target.client)
      .withVisibility(() -> target.method.getSelection() == JAX_RS)
      .withEnabler(() -> target.isClientSelected());
  }

  private UiScriptEditorModel createJaxRsScript() {
    return create().scriptEditor(
        () -> model.getClientCode(),
        (code) -> model.setClientCode(code),
        configurator.jaxRsScriptModel)
      .withValidator(modelValidation.createValidatorWith(validator -> validator.validateClientCode()));
  }

  /**
   * Checks if the fields are currently in an empty state
   */
  public boolean isEmpty()
  {
    // The model is empty only when no client id is set and the client code is blank. Code made
    // only of whitespace counts as blank.
    if (model.getTarget().getClientId() == null
     && StringUtils.isBlank(model.getClientCode())) {
      return true;
    }
    return false;
  }

  public RestClientCall getModel() {
    return model;
  }

  /**
   * The decorator listens only to changes of the client selection.
   */
  public void wireDecoratorUpdater(DecoratorUpdater decoratorUpdater) {
    target.client.addUiModelListener(decoratorUpdater);
  }
}
