/*
 * Translates a modeled REST client call element into execution metadata that pairs a
 * RestClientCallExecutorConfig with RestClientCallExecutor. createElementMetaInfo reads target,
 * method, body and response from the element and turns the free-form parts into script code. The
 * request body script depends on the body input type. The client code and response mapping scripts
 * both start from a builder that declares the out variable and assigns it from in. Client and
 * status error codes come from the response, except that a JAX_RS method replaces both with the
 * fixed REST client error code; the static helpers share no state.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

public class RestClientCallFactory extends AbstractBpmnElementExecutionFactory<RestClientCall>
{
  @Override
  public IBpmnElementMetaInfo<?,?> createElementMetaInfo(RestClientCall restClientCall)
  {
    // Argument order must match the config constructor, with the body script before the media type
    // and client code before the return type. MediaType.valueOf throws IllegalArgumentException on
    // a media type string it cannot parse, so a malformed type fails while metadata is built.
    var config = new RestClientCallExecutorConfig(
            restClientCall.getTarget(),
            restClientCall.getMethod(),
            restClientCall.getBody().getInputType(),
            toBodyScript(restClientCall),
            MediaType.valueOf(restClientCall.getBody().getMediaType()),
            toClientCodeScript(restClientCall),
            new QualifiedType(restClientCall.getResponse().getPayload().getType().getName()),
            toResponseCodeScript(restClientCall),
            getClientError(restClientCall),
            getStatusError(restClientCall));
    return BpmnElementMetaInfo.create(config, RestClientCallExecutor.class);
  }

  private static IvyScriptCode toBodyScript(RestClientCall restClientCall)
  {
    var body = restClientCall.getBody();
    IvyScriptCode code;
    // ENTITY builds a typed parameter variable followed by its mapping. FORM builds a multivalued
    // form map. RAW and every other input type use the raw body text unchanged as the script.
    switch (body.getInputType())
    {
      case ENTITY:
        code = toRequestObjectScript(body.getEntity());
        break;
      case FORM:
        code = toFormMapScript(body.getForm());
        break;
      case RAW:
        code = new IvyScriptCodeBuilder().append(body.getRaw()).toScript();
        break;
      default:
        code = new IvyScriptCodeBuilder().append(body.getRaw()).toScript();
        break;
    }
    return code;
  }

  private static IvyScriptCode toClientCodeScript(RestClientCall restClientCall)
  {
    // With the out prefix, the user's client code runs with out already declared and assigned from
    // in.
    return getOutBuilder(restClientCall)
            .append(restClientCall.getClientCode())
            .toScript();
  }

  private static IvyScriptCode toResponseCodeScript(RestClientCall call)
  {
    // The payload mapping is appended after out=in, so its assignments override the values taken
    // over from in.
    return getOutBuilder(call)
            .append(call.getResponse().getPayload().getMapping())
            .toScript();
  }

  private static IvyScriptCode toRequestObjectScript(RestPayloadMapping param)
  {
    // A null or empty type name falls back to Object, so the declaration always names a type; a
    // type name Person yields "Person x;" followed by the mapping, where x is PARAM's variable
    // name.
    var type = StringUtils.defaultIfEmpty(param.getType().getName(), Object.class.getSimpleName());
    return new IvyScriptCodeBuilder()
            .append(type + " " + IvyScriptProcessVariables.PARAM.getVariableName() + ";")
            .append(param.getMapping())
            .toScript();
  }

  private static IvyScriptCode toFormMapScript(Mappings formEntries)
  {
    // The form map is a MultivaluedLinkedMap, so form fields keep the order in which they are
    // mapped.
    IvyScriptCodeBuilder builder = new IvyScriptCodeBuilder(
            "javax.ws.rs.core.MultivaluedMap form = new ch.veltavan.ivy.rest.client.MultivaluedLinkedMap();");
    for (Mapping mapping : formEntries)
    {
      // Mappings without an assignment are skipped and add no key to the form.
      if (mapping.hasAssignment())
      {
        // The left side becomes a quoted key and the right side is inserted as an expression;
        // mapping name to user.name emits form.addAll("name",user.name);.
        builder.append("form.addAll(\"" + mapping.getLeftSide() + "\"," + mapping.getRightSide() + ");");
      }
    }
    return builder.toScript();
  }

  private static IvyScriptCodeBuilder getOutBuilder(RestClientCall call)
  {
    // A new builder on each call, so the client code and response scripts never share appended
    // text.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(call)
            .append("out=in;");
  }

  private static ErrorCode getClientError(RestClientCall call)
  {
    return defaultJaxRs(call.getMethod(), call.getResponse().getClientError());
  }

  private static ErrorCode getStatusError(RestClientCall call)
  {
    return defaultJaxRs(call.getMethod(), call.getResponse().getStatusError());
  }

  private static ErrorCode defaultJaxRs(RestClientCall.HttpMethod method, ErrorCode code)
  {
    // For JAX_RS the configured code is ignored, so client and status errors both resolve to the
    // same fixed code.
    if (method == RestClientCall.HttpMethod.JAX_RS)
    {
      return ErrorCode.IVY_ERROR_REST_CLIENT;
    }
    return code;
  }

  @Override
  protected Class<RestClientCall> getElementType()
  {
    return RestClientCall.class;
  }
}
