/*
 * Clears the whole branding resolver cache whenever an application is created, changed or deleted,
 * so that later lookups build their resolvers again for every security context.
 */
package ch.veltavan.ivy.application.branding;

import ch.veltavan.ivy.application.app.event.AppEventListener;
import ch.veltavan.ivy.application.app.event.AppEvents;

public class BrandingAppEventListener implements AppEventListener {


  @Override
  public void notify(AppEvents.AppCreatedEvent event) {
    BrandingResolver.invalidateCache();
  }

  @Override
  public void notify(AppEvents.AppChangedEvent event) {
    BrandingResolver.invalidateCache();
  }

  @Override
  public void notify(AppEvents.AppDeletedEvent event) {
    BrandingResolver.invalidateCache();
  }

}
