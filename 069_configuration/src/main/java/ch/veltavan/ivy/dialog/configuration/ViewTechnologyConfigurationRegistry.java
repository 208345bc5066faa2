/*
 * Registry of view technology configurations contributed through the extension point manager,
 * keyed by their identifiers. Dependency injection creates it, and the constructor stores the
 * instance in a static field, so getInstance works only after the injector has built one. The map
 * is filled on first use and keeps the extension manager's order. "First registered" therefore
 * means the first configuration that manager returns.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class ViewTechnologyConfigurationRegistry
{
  private static ViewTechnologyConfigurationRegistry singleton;
  private Map<String, IViewTechnologyConfiguration> viewTechnologies;
  private final IIvyExtensionPointManager extensionPointManager;

  @Inject
  private ViewTechnologyConfigurationRegistry(IIvyExtensionPointManager extensionPointManager)
  {
    singleton = this;
    this.extensionPointManager = extensionPointManager;
  }

  public List<IViewTechnologyConfiguration> getRegisteredViewTechnologies()
  {
    // Returns a new list on each call, so changing it does not touch the registry.
    return new ArrayList<IViewTechnologyConfiguration>(getViewTechnologies().values());
  }
  
  /**
   * If viewTechnologyIdentifier is null or empty the first view technology is returned (JSF usually).
   * 
   * @param viewTechnologyIdentifier null or the identifier of an existing view technology configuration
   * @return the view technology configuration for the given identifier.
   */
  public IViewTechnologyConfiguration getViewTechnologyConfiguration(String viewTechnologyIdentifier)
  {
    if (StringUtils.isBlank(viewTechnologyIdentifier))
    {
      // A blank id falls back to the first registered technology. With none registered, get(0)
      // throws IndexOutOfBoundsException.
      viewTechnologyIdentifier = getRegisteredViewTechnologies().get(0).getIdentifier();
    }
    // An unknown identifier yields null.
    return getViewTechnologies().get(viewTechnologyIdentifier);
  }

  /**
   * Synchronized so that concurrent first calls build the map only once.
   */
  private synchronized Map<String, IViewTechnologyConfiguration> getViewTechnologies()
  {
    if (viewTechnologies == null)
    {
      viewTechnologies = new LinkedHashMap<>();

      for (IViewTechnologyConfiguration viewTechnologyConfiguration : extensionPointManager.getExtensions(IViewTechnologyConfiguration.class))
      {
        // When two extensions share an identifier, the later configuration wins but keeps the
        // first one's position in the order.
        viewTechnologies.put(viewTechnologyConfiguration.getIdentifier(), viewTechnologyConfiguration);
      }
    }

    return viewTechnologies;
  }

  public static ViewTechnologyConfigurationRegistry getInstance()
  {
    if (singleton == null)
    {
      throw new IllegalStateException("Instance must be created by DI.");
    }
    return singleton;
  }
}
