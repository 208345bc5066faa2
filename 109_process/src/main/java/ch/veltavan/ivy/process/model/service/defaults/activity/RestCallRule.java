/*
 * Default rule for REST client calls, presetting method GET, a target whose only header is
 * RestHeaders.ACCEPT_WILDCARD, an entity body, an empty response and an empty client code string.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestHeaders;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class RestCallRule extends DefaultInscriptionService.TypedDefaultValueRule<RestClientCall> {

  public RestCallRule() {
    super(RestClientCall.class);
  }

  @Override
  public void setStaticDefaults(RestClientCall element) {
    element.setMethod(RestClientCall.HttpMethod.GET);
    // The target and body are built fresh for each element; only the response reuses a shared
    // constant.
    element.setTarget(new RestTarget()
        .setHeaders(new RestHeaders(RestHeaders.ACCEPT_WILDCARD)));
    element.setBody(new RestBody(RestBody.InputType.ENTITY));
    element.setResponse(RestResponse.EMPTY);
    element.setClientCode("");
  }
}
