/*
 * Refactors the scripts of a REST client call in four parts: the request body, the client code,
 * the response and the call target. Each part uses its own script model: the body form uses
 * bodyFormScriptModel, the raw body and every target part use requestScriptModel, payload mappings
 * use responseScriptModel and the client code uses jaxRsScriptModel. Parts are read and written
 * back through getter/setter pairs on ScriptRefactorVisitor, and each helper returns the value the
 * next step continues with. Payload refactoring is shared by the request entity and the response
 * payload.
 */
package ch.veltavan.ivy.process.config.script.refactor.activity;

import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestHeaders;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;

import java.util.stream.Collectors;

public class RestClientCallRefactorer extends ElementRefactorer<RestClientCallConfigurator>
{

  public RestClientCallRefactorer(RestClientCallConfigurator configurator, ScriptRefactorVisitor visitor)
  {
    super(configurator, visitor);
  }
  
  @Override
  protected void refactorSpecific()
  {
    RestClientCall element = configurator.getElement();
    // The four parts are independent, each read from and written back to the element separately.
    refactorBody(element);
    refactorClientCode(element);
    refactorResponse(element);
    refactorTarget(element);
  }

  private void refactorBody(RestClientCall element)
  {
    // Overload resolution picks refactorBody(RestBody) for the method reference, as it matches the
    // value type of getBody.
    visitor.refactorElement(element, RestClientCall::getBody, RestClientCall::setBody, this::refactorBody);
  }

  private void refactorClientCode(RestClientCall element)
  {
    // Client code is a single script on the element itself, so it is refactored directly instead
    // of through a value helper.
    visitor.refactorScript(element, RestClientCall::getClientCode, RestClientCall::setClientCode, configurator.jaxRsScriptModel);
  }

  private void refactorResponse(RestClientCall element)
  {
    visitor.refactorElement(element, RestClientCall::getResponse, RestClientCall::setResponse, this::refactorResponse);
  }

  private void refactorTarget(RestClientCall element)
  {
    visitor.refactorElement(element, RestClientCall::getTarget, RestClientCall::setTarget, this::refactorTarget);
  }

  private RestBody refactorBody(RestBody body)
  {
    // Entity, form and raw body are applied in a chain, so each step sees the changes of the one
    // before it.
    body = refactorEntity(body);
    body = refactorForm(body);
    return refactorRaw(body);
  }

  private RestBody refactorForm(RestBody body)
  {
    return visitor.refactorMappings(body, RestBody::getForm, RestBody::setForm, configurator.bodyFormScriptModel);
  }

  private RestBody refactorRaw(RestBody body)
  {
    // The raw body is a macro, so only the scripts embedded in the text are refactored.
    return visitor.refactorMacro(body, RestBody::getRaw, RestBody::setRaw, configurator.requestScriptModel);
  }

  private RestBody refactorEntity(RestBody body)
  {
    // The entity uses refactorPayload, the same path as the response payload, so its mappings are
    // refactored with responseScriptModel rather than a request model.
    return visitor.refactorValue(body, RestBody::getEntity, RestBody::setEntity, this::refactorPayload);
  }

  private RestResponse refactorResponse(RestResponse response)
  {
    return visitor.refactorValue(response, RestResponse::getPayload, RestResponse::setPayload, this::refactorPayload);
  }
  
  /**
   * The payload type is refactored first, then its mappings with responseScriptModel.
   */
  private RestPayloadMapping refactorPayload(RestPayloadMapping payload)
  {
    payload = refactorType(payload);
    return refactorMappings(payload);
  }
  
  private RestPayloadMapping refactorType(RestPayloadMapping payload)
  {
    // Unlike the other helpers, no script model is passed, as only the type reference is changed.
    return visitor.refactorType(payload, RestPayloadMapping::getType, RestPayloadMapping::setType);
  }

  private RestPayloadMapping refactorMappings(RestPayloadMapping payload)
  {
    return visitor.refactorMappings(payload, RestPayloadMapping::getMappings, RestPayloadMapping::setMappings, configurator.responseScriptModel);
  }

  private RestTarget refactorTarget(RestTarget target)
  {
    // Headers, properties, query parameters and template parameters are chained, so each step sees
    // the target returned by the one before it.
    target = refactorHeaders(target);
    target = refactorProperties(target);
    target = refactorQueryParams(target);
    return refactorTemplateParams(target);
  }

  private RestTarget refactorHeaders(RestTarget target)
  {
    return visitor.refactorValue(target, RestTarget::getHeaders, RestTarget::setHeaders, this::refactorHeaders);
  }

  /**
   * Each header mapping is refactored on its own with requestScriptModel, and toList keeps the
   * original header order.
   */
  private RestHeaders refactorHeaders(RestHeaders headers)
  {
    return new RestHeaders(headers.stream()
            .map(mapping -> visitor.refactorMapping(mapping, configurator.requestScriptModel))
            .collect(Collectors.toList()));
  }

  /**
   * Properties, query parameters and template parameters share requestScriptModel with the
   * headers.
   */
  private RestTarget refactorProperties(RestTarget target)
  {
    return visitor.refactorMappings(target, RestTarget::getProperties, RestTarget::setProperties, configurator.requestScriptModel);
  }

  private RestTarget refactorQueryParams(RestTarget target)
  {
    return visitor.refactorMappings(target, RestTarget::getQueryParams, RestTarget::setQueryParams, configurator.requestScriptModel);
  }

  private RestTarget refactorTemplateParams(RestTarget target)
  {
    return visitor.refactorMappings(target, RestTarget::getTemplateParams, RestTarget::setTemplateParams, configurator.requestScriptModel);
  }
}
