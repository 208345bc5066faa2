/*
 * Describes a REST client call node's target, HTTP method, body, client code and response
 * handling, all held in the node's config(). Each property is a getter and setter pair over one
 * string key, with no checks or conversion in between, so the value passed to a setter is handed
 * to the store as given.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.simpl.NodeS;

public class RestClientCallS extends NodeS implements RestClientCall
{
  public RestClientCallS(ProcessNode node) {
    super(node);
  }

  @Override
  public RestTarget getTarget() {
    return config().read("target");
  }

  @Override
  public void setTarget(RestTarget target) {
    config().write("target", target);
  }

  @Override
  public HttpMethod getMethod() {
    return config().read("method");
  }

  @Override
  public void setMethod(HttpMethod method) {
    config().write("method", method);
  }

  @Override
  public RestBody getBody() {
    return config().read("body");
  }

  @Override
  public void setBody(RestBody body) {
    config().write("body", body);
  }

  /**
   * Client code is a plain String kept under the key "code", not under a name matching the method.
   */
  @Override
  public String getClientCode() {
    return config().read("code");
  }

  @Override
  public void setClientCode(String jaxRsCode) {
    config().write("code", jaxRsCode);
  }

  @Override
  public RestResponse getResponse() {
    return config().read("response");
  }

  @Override
  public void setResponse(RestResponse response) {
    config().write("response", response);
  }

}
