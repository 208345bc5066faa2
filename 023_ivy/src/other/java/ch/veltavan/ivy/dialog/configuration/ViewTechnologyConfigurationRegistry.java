/*
 * Maps view technology identifiers to the IViewTechnologyConfiguration extensions, loading them
 * once from the extension point manager on first use. Guice creates the single instance, and its
 * constructor stores itself in a static field so that code without injection can reach it through
 * getInstance. Calling getInstance before that construction throws IllegalStateException.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang.StringUtils;

@Singleton
public class ViewTechnologyConfigurationRegistry
{

  private static ViewTechnologyConfigurationRegistry singleton;

  private Map<String, IViewTechnologyConfiguration> viewTechnologies;
  
  private final IIvyExtensionPointManager extensionPointManager;

  @Inject
  private ViewTechnologyConfigurationRegistry(IIvyExtensionPointManager extensionPointManager)
  {
    // getInstance works only after this constructor has run.
    singleton = this; // for static getInstance() access
    this.extensionPointManager = extensionPointManager;
  }
  
  public List<IViewTechnologyConfiguration> getRegisteredViewTechnologies()
  {
    return new ArrayList<>(getViewTechnologies().values());
  }

  public IViewTechnologyConfiguration getViewTechnologyConfiguration(String viewTechnologyIdentifier)
  {
    if (StringUtils.isBlank(viewTechnologyIdentifier))
    {
      // A blank or null id falls back to "ULC"; an id with no registered configuration returns
      // null.
      viewTechnologyIdentifier = "ULC";
    }
    return getViewTechnologies().get(viewTechnologyIdentifier);
  }

  /**
   * Synchronized so that concurrent first calls load the extensions only once.
   */
  private synchronized Map<String, IViewTechnologyConfiguration> getViewTechnologies()
  {
    if (viewTechnologies == null)
    {
      // A LinkedHashMap keeps the extension order for getRegisteredViewTechnologies; if two
      // extensions share an identifier, the later one replaces the earlier.
      viewTechnologies = new LinkedHashMap<>();
      List<IViewTechnologyConfiguration> viewTechnologyConfigurations =
              extensionPointManager.getExtensionsSilent(IViewTechnologyConfiguration.class);
      for (IViewTechnologyConfiguration viewTechnologyConfiguration : viewTechnologyConfigurations)
      {
        viewTechnologies.put(viewTechnologyConfiguration.getIdentifier(), viewTechnologyConfiguration);
      }
    }
    return viewTechnologies;
  }
  
  public static ViewTechnologyConfigurationRegistry getInstance()
  {
    if(singleton == null)
    {
      throw new IllegalStateException("Instance must be created by DI.");
    }
    return singleton;
  }
}
