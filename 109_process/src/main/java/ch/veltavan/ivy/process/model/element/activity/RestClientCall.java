/*
 * Describes a REST client call activity with a target, an HTTP method, a body, client code,
 * response handling and tags, each read and replaced through a getter and setter pair.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;

import java.util.EnumSet;

public interface RestClientCall extends Activity, Tagable
{
  RestTarget getTarget();

  void setTarget(RestTarget target);

  HttpMethod getMethod();

  void setMethod(HttpMethod method);

  RestBody getBody();

  void setBody(RestBody body);

  String getClientCode();

  void setClientCode(String code);

  RestResponse getResponse();

  void setResponse(RestResponse response);

  enum HttpMethod {
    GET, POST, PUT, HEAD, DELETE, PATCH, OPTIONS, JAX_RS;

    /**
     * Creates a new mutable EnumSet of POST, PUT and PATCH on every call, so a caller that changes
     * it affects no one else.
     */
    public static EnumSet<HttpMethod> inPayload() {
      return EnumSet.of(POST, PUT, PATCH);
    }
  }
}
