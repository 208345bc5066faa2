/*
 * Picks a registered view technology that claims the resource, or empty when none does; if several
 * claim it, findAny fixes no order.
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.util.io.resource.Resource;

import java.util.Optional;

class ViewTechnologyLoader
{
  static Optional<IViewTechnologyConfiguration> of(Resource resource)
  {
    return ViewTechnologyConfigurationRegistry.getInstance().getRegisteredViewTechnologies()
            .stream()
            .filter(tech -> tech.isResponsible(resource))
            .findAny();
  }
}
