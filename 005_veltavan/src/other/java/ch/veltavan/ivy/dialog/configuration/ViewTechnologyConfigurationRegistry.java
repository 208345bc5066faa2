/*
 * Finds contributed view technology configurations either by identifier or by the resource they
 * declare themselves responsible for; the singleton comes from the global injector.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;

@Singleton
public class ViewTechnologyConfigurationRegistry
{
  public List<IViewTechnologyConfiguration> all()
  {
    // Asked from the extension point manager on each call, so find and of see the current
    // extensions.
    return IIvyExtensionPointManager.instance().getExtensions(IViewTechnologyConfiguration.class);
  }

  public IViewTechnologyConfiguration find(String viewTechId)
  {
    // Returns null rather than an empty Optional when no identifier matches; with several matches,
    // findAny may return any of them.
    return all()
      .stream()
      .filter(tech -> tech.getIdentifier().equals(viewTechId))
      .findAny()
      .orElse(null);
  }

  public Optional<IViewTechnologyConfiguration> of(Resource resource)
  {
    return all().stream().filter(tech -> tech.isResponsible(resource)).findAny();
  }

  public static ViewTechnologyConfigurationRegistry instance()
  {
    return DiCore.getGlobalInjector().getInstance(ViewTechnologyConfigurationRegistry.class);
  }
}
