/*
 * Turns a RestClientCall process element into execution meta info that binds a
 * RestClientCallExecutorConfig to RestClientCallExecutor. createElementMetaInfo reads the
 * element's target, method, body, response and error settings. The private helpers compile each
 * script part into IvyScriptCode. The body script depends on the input type: entity declares a
 * typed variable before its mapping, form fills a MultivaluedMap, and raw text is used as written.
 * The client-code and response scripts share a prefix that declares out and sets it to in.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.restricted.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

public class RestClientCallFactory extends AbstractBpmnElementExecutionFactory<RestClientCall> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RestClientCall restClientCall) {
    // MediaType.valueOf parses the body's media type string, so a malformed value throws here and
    // no meta info is built.
    var config = new RestClientCallExecutorConfig(
            restClientCall.getTarget(),
            restClientCall.getMethod(),
            restClientCall.getBody().getInputType(), toBodyScript(restClientCall),
            MediaType.valueOf(restClientCall.getBody().getMediaType()), toClientCodeScript(restClientCall),
            new QualifiedType(restClientCall.getResponse().getPayload().getType().getName()), toResponseCodeScript(restClientCall),
            getClientError(restClientCall), getStatusError(restClientCall));
    return BpmnElementMetaInfo.create(config, RestClientCallExecutor.class);
  }

  private static IvyScriptCode toBodyScript(RestClientCall restClientCall) {
    RestBody body = restClientCall.getBody();
    // RAW and any other input type reach the default branch, which appends the raw body text
    // unchanged.
    switch (body.getInputType()) {
      case ENTITY:
        return toRequestObjectScript(body.getEntity());
      case FORM:
        return toFormMapScript(body.getForm());
      case RAW:
      default:
        return new IvyScriptCodeBuilder()
            .append(body.getRaw())
            .toScript();
    }
  }

  private static IvyScriptCode toClientCodeScript(RestClientCall restClientCall) {
    return getOutBuilder(restClientCall).append(restClientCall.getClientCode())
            .toScript();
  }

  private static IvyScriptCode toResponseCodeScript(RestClientCall call) {
    return getOutBuilder(call).append(call.getResponse().getPayload().getMapping())
            .toScript();
  }

  private static IvyScriptCode toRequestObjectScript(RestPayloadMapping param) {
    // A null or empty type name falls back to Object. A type named Person yields a declaration of
    // Person followed by the PARAM variable name, then the mapping script.
    var type = StringUtils.defaultIfEmpty(param.getType().getName(), Object.class.getSimpleName());
    return new IvyScriptCodeBuilder()
            .append(type+" "+IvyScriptProcessVariables.PARAM.getVariableName()+";")
            .append(param.getMapping())
            .toScript();
  }

  private static IvyScriptCode toFormMapScript(Mappings formEntries) {
    var builder = new IvyScriptCodeBuilder("javax.ws.rs.core.MultivaluedMap form = new ch.veltavan.ivy.rest.client.MultivaluedLinkedMap();");
    for (var mapping : formEntries) {
      // Only mappings with an assignment are written. The left side becomes a quoted key and the
      // right side stays a script expression, so left name and right in.name give
      // form.addAll("name",in.name);.
      if(mapping.hasAssignment()) {
        builder.append("form.addAll(\""+mapping.getLeftSide()+"\","+mapping.getRightSide()+");");
      }
    }
    return builder.toScript();
  }

  /**
   * Used by both the client-code and the response script, so each one runs with out starting as
   * in.
   */
  private static IvyScriptCodeBuilder getOutBuilder(RestClientCall call) {
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(call)
            .append("out=in;");
  }

  private static ErrorCode getClientError(RestClientCall call) {
    return defaultJaxRs(call.getMethod(), call.getResponse().getClientError());
  }

  private static ErrorCode getStatusError(RestClientCall call) {
    return defaultJaxRs(call.getMethod(), call.getResponse().getStatusError());
  }

  /**
   * For JAX_RS the configured code is ignored and IVY_ERROR_REST_CLIENT is returned. Every other
   * method keeps the code from the element.
   */
  private static ErrorCode defaultJaxRs(RestClientCall.HttpMethod method, ErrorCode code ) {
    if (method == RestClientCall.HttpMethod.JAX_RS) {
      return ErrorCode.IVY_ERROR_REST_CLIENT;
    }
    return code;
  }

  @Override
  protected Class<RestClientCall> getElementType() {
    return RestClientCall.class;
  }

}
