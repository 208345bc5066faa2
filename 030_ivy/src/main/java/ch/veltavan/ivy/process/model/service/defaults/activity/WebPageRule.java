/*
 * Default rule for web page elements. When static defaults are applied, it sets the role of the
 * required permissions to "Everybody" and passes the result back to the element.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class WebPageRule extends DefaultInscriptionService.TypedDefaultValueRule<WebPage> {

  public WebPageRule() {
    super(WebPage.class);
  }

  @Override
  public void setStaticDefaults(WebPage element) {
    AccessPermissions perms = element.getRequiredPermissions().setRole("Everybody");
    element.setRequiredPermissions(perms);
  }

}
