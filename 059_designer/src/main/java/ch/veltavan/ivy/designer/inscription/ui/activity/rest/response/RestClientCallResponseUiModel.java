/*
 * The UI model behind the response tab. It holds four child models, each reading and writing the
 * RestClientCall's response through the configurator's model. Result type and mapping go through
 * payloadAccess, which wraps the response payload. Once wireOpenApi links an API-browser model,
 * selecting a method sets the result type and also changes which types are offered and when the
 * combo is visible.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.response;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.ApiSpecBrowserModel;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.BinaryInput;
import ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.RestTargetUiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestPayloadAccess;
import ch.veltavan.ivy.process.config.activity.call.rest.RestResponseValidator;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.IgnoredErrorCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestPayload;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RestClientCallResponseUiModel extends UiModel<RestClientCall, RestClientCallConfigurator>
{
  public final UiComboModel<QualifiedType> resultType;
  public final UiMappingCodeModel responseMapping;
  public final UiComboModel<ErrorCode> clientError;
  public final UiComboModel<ErrorCode> statusError;

  private final UiModelValidation<RestResponseValidator> modelValidation;
  private final RestPayloadAccess payloadAccess;
  private ApiSpecBrowserModel methodBrowser;

  public RestClientCallResponseUiModel(RestClientCallConfigurator elementConfigurator)
  {
    super(elementConfigurator);
    // A RestResponseValidator is built per validation result and shared by the validators of the
    // mapping and both error combos.
    modelValidation = new UiModelValidation<>(result -> new RestResponseValidator(elementConfigurator, result));
    // setPayload returns a response that is then stored with setResponse, so every payload edit
    // replaces the whole response.
    payloadAccess = new RestPayloadAccess(
            () -> model.getResponse().getPayload(),
            newPayload -> model.setResponse(model.getResponse().setPayload(newPayload)));

    resultType = createResultType();
    responseMapping = createResponseMapping();
    clientError = createClientError();
    statusError = createStatusError();

    // Registering the four children with the tab ties them into the tab's model tree.
    tab
            .addChild(resultType)
            .addChild(responseMapping)
            .addChild(clientError)
            .addChild(statusError);
  }

  private UiComboModel<QualifiedType> createResultType()
  {
    return create()
            .combo(
                    () -> payloadAccess.get().getType(),
                    newType -> payloadAccess.modify(p -> p.setType(newType)),
                    this::getResultTypes);
  }

  /**
   * EMPTY always comes first. A method with a binary result then adds BinaryInput.SUPPORTED_IN;
   * otherwise JsonNode and String are added. Without a selected method that gives EMPTY, JsonNode,
   * String.
   */
  private List<QualifiedType> getResultTypes()
  {
    var types = new ArrayList<QualifiedType>();
    types.add(QualifiedType.EMPTY);
    if (methodAcceptsBinary())
    {
      types.addAll(BinaryInput.SUPPORTED_IN);
    }
    else
    {
      types.addAll(getDefaultClasses());
    }
    return types;
  }  
  
  private static List<QualifiedType> getDefaultClasses()
  {
    List<String> wellKnownResultTypes = Arrays.asList(
        "com.fasterxml.jackson.databind.JsonNode",
        String.class.getName()
        );
    return wellKnownResultTypes.stream()
      .map(clazz -> new QualifiedType(clazz))
      .collect(Collectors.toList()
    );
  }
  
  /**
   * Until this is called, methodBrowser is null and both the binary and custom-type checks return
   * false.
   */
  public void wireOpenApi(RestTargetUiModel target)
  {
    this.methodBrowser = target.methodBrowser;
    methodBrowser.addUiModelListener(evt -> 
    {
      // On a value change with a selected resource, the result type is set from the method's
      // result.
      if (evt instanceof ValueChangeEvent)
      {
        methodBrowser.getSelection()
        .ifPresent(resource -> 
        {
          resultType.setSelection(evalInputType(resource.method().outResult()));
        });
      }
    });
    
    // Visibility is recomputed whenever openApiMode or the browser changes. The combo shows
    // outside OpenAPI mode, for binary results, or when the type differs from the method's.
    resultType.dependsOnValueOf(target.openApiMode)
    .dependsOnValueOf(methodBrowser)
    .withVisibility(() ->  target.openApiMode.isUnchecked()
            || methodAcceptsBinary() || hasCustomResultType());
  }
  
  private QualifiedType evalInputType(RestPayload result)
  {
    // BinaryInput.evalNewType gets the method result, the current selection and InputStream as its
    // candidate type.
    return BinaryInput.evalNewType(
            result, resultType.getSelection(), new QualifiedType(InputStream.class.getName()));
  }
  
  /**
   * True only when a browser is wired, a resource is selected and its result passes
   * BinaryInput::isBinary.
   */
  private boolean methodAcceptsBinary()
  {
    if (methodBrowser == null)
    {
      return false;
    }
    return methodBrowser.getSelection()
            .map(res -> res.method().outResult())
            .filter(BinaryInput::isBinary).isPresent();
  }
  
  /**
   * An unwired browser gives false and no selection gives true. Otherwise the result is true when
   * the method's result type differs from the selection, for example when the method declares
   * JsonNode and String is selected.
   */
  private boolean hasCustomResultType()
  {
    if (methodBrowser == null)
    {
      return false;
    }
    QualifiedType selected = resultType.getSelection();
    var selection = methodBrowser.getSelection();
    if (selection.isEmpty())
    {
      return true;
    }
    return selection
            .map(res -> res.method().outResult())
            .filter(result -> !Objects.equals(result.type(), selected)).isPresent();
  }

  /**
   * Depending on resultType re-evaluates the mapping when the type changes; the validator checks
   * the mapping code.
   */
  private UiMappingCodeModel createResponseMapping()
  {
    return create()
            .mappingCode(
                    () -> payloadAccess.get().getMapping(),
                    mapCode -> payloadAccess.modify(p -> p.setMapping(mapCode)),
                    configurator.responseScriptModel)
            .dependsOnValueOf(resultType)
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateResponseMappingCode()));
  }

  private UiComboModel<ErrorCode> createClientError()
  {
    // Offers an ignore entry and IVY_ERROR_REST_CLIENT, which is also the default value.
    return create()
            .combo(
                    () -> model.getResponse().getClientError(),
                    newErrorCode -> model.setResponse(model.getResponse().setClientError(newErrorCode)),
                    new IgnoredErrorCode("error"),
                    ErrorCode.IVY_ERROR_REST_CLIENT)
            .withDefaultValue(ErrorCode.IVY_ERROR_REST_CLIENT)
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateClientError()));
  }

  private UiComboModel<ErrorCode> createStatusError()
  {
    return create()
            .combo(
                    () -> model.getResponse().getStatusError(),
                    newErrorCode -> model.setResponse(model.getResponse().setStatusError(newErrorCode)),
                    new IgnoredErrorCode("status"),
                    ErrorCode.IVY_ERROR_REST_CLIENT)
            .withDefaultValue(ErrorCode.IVY_ERROR_REST_CLIENT)
            .withValidator(modelValidation.createValidatorWith(validator -> validator.validateStatusError()));
  }

  /**
   * Empty means the response payload itself reports empty.
   */
  public boolean isEmpty()
  {
    return model.getResponse().getPayload().isEmpty();
  }
}
