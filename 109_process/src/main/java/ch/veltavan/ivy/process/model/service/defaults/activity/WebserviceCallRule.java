/*
 * Default rule for web service calls, presetting an empty config id, an Operation built from two
 * empty strings and Mappings.EMPTY, empty properties, and service exception handling tied to the
 * web service error code.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class WebserviceCallRule extends DefaultInscriptionService.TypedDefaultValueRule<WebServiceCall> {

  public WebserviceCallRule() {
    super(WebServiceCall.class);
  }

  @Override
  public void setStaticDefaults(WebServiceCall element) {
    element.setWebServiceConfigId("");
    element.setOperation(new Operation("", "", Mappings.EMPTY));
    element.setProperties(Mappings.EMPTY);
    // createDefault receives the web service exception code, following the same pattern as the
    // other activity rules.
    element.setServiceException(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_WEB_SERVICE_EXCEPTION));
  }
}
