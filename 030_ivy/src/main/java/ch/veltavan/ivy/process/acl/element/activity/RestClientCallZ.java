/*
 * Maps a REST client call process element onto named string aspects of the wrapped ZObject. Each
 * getter reads several aspects through findAspect and assembles them, via converters, into a new
 * RestTarget, RestBody or RestResponse. Each setter takes such a value apart and writes every part
 * back with setAspect under the same keys. The class declares no fields, so a returned value is
 * rebuilt on every call and edits to it take effect only once passed to the matching setter. Body
 * and response both keep a RestPayloadMapping as three aspects: a type name, a mapping table and
 * code.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.activity.value.rest.RestContentTypeConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.rest.RestErrorCodeConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.rest.RestHeadersConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.rest.RestInputTypeConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.rest.RestMethodConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.rest.UUIDconverter;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

public class RestClientCallZ extends ProcessElementZ implements RestClientCall
{
  /**
   * Only hands the legacy ZObject to the superclass; every later read and write in this class goes
   * through findAspect and setAspect on it.
   */
  public RestClientCallZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public RestTarget getTarget()
  {
    // Builds the target from six aspects: the client id parsed by UUIDconverter, the path as
    // stored, template params, query params and properties each parsed as an action-table script,
    // and headers through RestHeadersConverter. The argument order must match RestTarget's
    // constructor.
    return new RestTarget(
            UUIDconverter.fromString(findAspect(Aspects.RestClientCall.CLIENT_ID)),
            findAspect(Aspects.RestClientCall.PATH),
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RestClientCall.TEMPLATE_PARAMS)),
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RestClientCall.QUERY_PARAMS)),
            RestHeadersConverter.fromAspect(findAspect(Aspects.RestClientCall.HEADERS)),
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RestClientCall.PROPERTIES)));
  }

  @Override
  public void setTarget(RestTarget target)
  {
    // The null check comes before the first setAspect, so if it throws, no aspect has been written
    // yet.
    API.checkParameterNotNull(target, "target");
    // Writes the same six keys getTarget reads, each through the toString or toAspect counterpart
    // of the converter getTarget uses for that key.
    setAspect(Aspects.RestClientCall.CLIENT_ID, UUIDconverter.toString(target.getClientId()));
    setAspect(Aspects.RestClientCall.PATH, target.getPath());
    setAspect(Aspects.RestClientCall.TEMPLATE_PARAMS, MappingsConverter.toAspect(target.getTemplateParams()));
    setAspect(Aspects.RestClientCall.QUERY_PARAMS, MappingsConverter.toAspect(target.getQueryParams()));
    setAspect(Aspects.RestClientCall.HEADERS, RestHeadersConverter.toAspect(target.getHeaders()));
    setAspect(Aspects.RestClientCall.PROPERTIES, MappingsConverter.toAspect(target.getProperties()));
  }

  @Override
  public HttpMethod getMethod()
  {
    // The HTTP method is a single aspect, converted both ways by RestMethodConverter.
    return RestMethodConverter.fromAspect(findAspect(Aspects.RestClientCall.METHOD));
  }

  @Override
  public void setMethod(HttpMethod method)
  {
    // Unlike setTarget, setBody and setResponse, this passes its argument straight to the
    // converter with no null check.
    setAspect(Aspects.RestClientCall.METHOD, RestMethodConverter.toAspect(method));
  }

  @Override
  public RestBody getBody()
  {
    // The object payload is spread over three aspects: BODY_OBJECT_TYPE wrapped as a
    // QualifiedType, BODY_OBJECT_MAPPING parsed as an action-table script, and BODY_OBJECT_CODE as
    // stored.
    RestPayloadMapping paramObject = new RestPayloadMapping(
            new QualifiedType(findAspect(Aspects.RestClientCall.BODY_OBJECT_TYPE)),
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RestClientCall.BODY_OBJECT_MAPPING)),
            findAspect(Aspects.RestClientCall.BODY_OBJECT_CODE));
    // All five body parts are read on every call, whichever input type is selected: input type,
    // form mappings, raw text as a MacroExpression, the object payload built above, and media
    // type.
    return new RestBody(
            RestInputTypeConverter.fromAspect(findAspect(Aspects.RestClientCall.BODY_INPUT_TYPE)),
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RestClientCall.BODY_FORM)),
            new MacroExpression(findAspect(Aspects.RestClientCall.BODY_RAW)),
            paramObject,
            RestContentTypeConverter.fromAspect(findAspect(Aspects.RestClientCall.BODY_MEDIA_TYPE)));
  }

  @Override
  public void setBody(RestBody body)
  {
    API.checkParameterNotNull(body, "body");
    // Every body variant is written, not only the one the input type selects, so switching the
    // input type later keeps the other parts.
    setAspect(Aspects.RestClientCall.BODY_INPUT_TYPE, RestInputTypeConverter.toAspect(body.getInputType()));
    setAspect(Aspects.RestClientCall.BODY_FORM, MappingsConverter.toAspect(body.getForm()));
    setAspect(Aspects.RestClientCall.BODY_MEDIA_TYPE, RestContentTypeConverter.toAspect(body.getMediaType()));
    // The raw body is stored as its raw macro text, the string getBody wraps back into a
    // MacroExpression.
    setAspect(Aspects.RestClientCall.BODY_RAW, body.getRaw().getRawMacro());
    
    RestPayloadMapping paramObject = body.getEntity();
    // The entity's type is kept only by its name; getBody rebuilds a QualifiedType from that name.
    setAspect(Aspects.RestClientCall.BODY_OBJECT_TYPE, paramObject.getType().getName());
    setAspect(Aspects.RestClientCall.BODY_OBJECT_MAPPING, MappingsConverter.toAspect(paramObject.getMappings()));
    setAspect(Aspects.RestClientCall.BODY_OBJECT_CODE, paramObject.getCode());
  }

  @Override
  public String getClientCode()
  {
    // The client code is a plain string aspect with no conversion in either direction.
    return findAspect(Aspects.RestClientCall.CLIENT_CODE);
  }

  @Override
  public void setClientCode(String code)
  {
    setAspect(Aspects.RestClientCall.CLIENT_CODE, code);
  }

  @Override
  public RestResponse getResponse()
  {
    // Uses the same three-part payload layout as the body's object payload, but under the
    // RESULT_TYPE, RESPONSE_MAPPING and RESPONSE_CODE keys.
    RestPayloadMapping payload = new RestPayloadMapping(
            new QualifiedType(findAspect(Aspects.RestClientCall.RESULT_TYPE)),
            MappingsConverter.fromActionTableScript(findAspect(Aspects.RestClientCall.RESPONSE_MAPPING)),
            findAspect(Aspects.RestClientCall.RESPONSE_CODE));
    // The two error settings are kept under separate keys, CLIENT_ERROR_CODE and
    // STATUS_ERROR_CODE, each converted by RestErrorCodeConverter.
    return new RestResponse(payload,
            RestErrorCodeConverter.fromAspect(findAspect(Aspects.RestClientCall.CLIENT_ERROR_CODE)),
            RestErrorCodeConverter.fromAspect(findAspect(Aspects.RestClientCall.STATUS_ERROR_CODE)));
  }

  @Override
  public void setResponse(RestResponse response)
  {
    API.checkParameterNotNull(response, "response");
    // Writes the payload in the three-aspect layout getResponse reads, then the client error and
    // the status error.
    setAspect(Aspects.RestClientCall.RESULT_TYPE, response.getPayload().getType().getName());
    setAspect(Aspects.RestClientCall.RESPONSE_MAPPING, MappingsConverter.toAspect(response.getPayload().getMappings()));
    setAspect(Aspects.RestClientCall.RESPONSE_CODE, response.getPayload().getCode());
    setAspect(Aspects.RestClientCall.CLIENT_ERROR_CODE, RestErrorCodeConverter.toAspect(response.getClientError()));
    setAspect(Aspects.RestClientCall.STATUS_ERROR_CODE, RestErrorCodeConverter.toAspect(response.getStatusError()));
  }

}
