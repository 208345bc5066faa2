/*
 * Clears the BrandingResolver cache when a configuration event concerns an application; events
 * about other kinds of objects leave the cache untouched.
 */
package ch.veltavan.ivy.application.branding;

import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;

public class BrandingApplicationListener implements IApplicationConfigurationListener {

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event) {
    // The == check matches only the IApplication type itself, so an event whose kind is a subtype
    // or another type is ignored.
    if (event.objectKind() == IApplication.class) {
      BrandingResolver.invalidateCache();
    }
  }
}
