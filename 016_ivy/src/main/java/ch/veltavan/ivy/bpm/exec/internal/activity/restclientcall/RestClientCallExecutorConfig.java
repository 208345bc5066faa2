/*
 * Holds the settings of one REST client call activity in final public fields. These are where to
 * send the request, the HTTP method, how to build the body, the scripts to run, the response type
 * and the error codes to raise.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall;

import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import javax.ws.rs.core.MediaType;

public class RestClientCallExecutorConfig {
  public final RestTarget target;
  public final RestClientCall.HttpMethod httpMethod;
  public final RestBody.InputType bodyType;
  public final IvyScriptCode bodyScript;
  public final MediaType mediaType;
  /**
   * Set from the constructor's clientCodeScript argument.
   */
  public final IvyScriptCode jaxRsScript;
  public final QualifiedType returnType;
  /**
   * Set from the constructor's responseCode argument.
   */
  public final IvyScriptCode responseScript;
  /**
   * When the method is JAX_RS, this and statusError both hold IVY_ERROR_REST_CLIENT, whatever the
   * element configured.
   */
  public final ErrorCode clientError;
  public final ErrorCode statusError;

  public RestClientCallExecutorConfig(
          RestTarget target,
          RestClientCall.HttpMethod httpMethod,
          RestBody.InputType bodyType, IvyScriptCode bodyScript, MediaType mediaType, IvyScriptCode clientCodeScript,
          QualifiedType returnType, IvyScriptCode responseCode, ErrorCode clientError, ErrorCode statusError) {
    this.target = target;
    this.httpMethod = httpMethod;
    this.bodyType = bodyType;
    this.bodyScript = bodyScript;
    this.mediaType = mediaType;
    this.jaxRsScript = clientCodeScript;
    this.returnType = returnType;
    this.responseScript = responseCode;
    this.clientError = clientError;
    this.statusError = statusError;
  }
}
