package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.ConcurrentHashSet;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * "Cache" of Configurations against ContentObjects.
 *
 */
class ConfigurationCache
{

  private final static Logger LOGGER = Logger.getClassLogger(ConfigurationCache.class);

  /**
   * Set of fully qualifed configuration names that we know do not exist. So
   * there is no need to go to CMS and find out again.
   */
  private final Set<String> fNonExistingConfigurations = new ConcurrentHashSet<>();

  /**
   * Map relating configuration class names to their configurations by name.
   */
  private final Map<String, Map<String, IConfiguration>> fName2Configurations = new ConcurrentHashMap<>();

  /**
   * Map relating content object URIs to configurations.
   */
  private final Map<String, IConfiguration> fUri2Configurations = new ConcurrentHashMap<>();

  /**
   * Project configuration manager, outer boundary of cache.
   */
  private final ProjectConfigurationManagerCms fManager;

  ConfigurationCache(ProjectConfigurationManagerCms projectMgr)
  {
    fManager = projectMgr;
  }

  /**
   * @param className
   * @return set of configurations of the given class name.
   * @throws PersistencyException
   */
  Set<IConfiguration> getConfigurations(String className) throws PersistencyException
  {
    Set<IConfiguration> configurations = new LinkedHashSet<>();
    IConfigurationClass configClass = fManager.getConfigurationClass(className);
    if (configClass != null)
    {
      // Reading the rebuilt map inside the same lock keeps another thread from replacing it in
      // between.
      synchronized (this)
      {
        // Unlike getConfiguration, this always reloads the class from the CMS.
        readClassConfigurations(configClass);
        configurations.addAll(fName2Configurations.get(className).values());
      }
    }
    return configurations;
  }

  /**
   * Get named configuration.
   *
   * @param className
   * @param configurationName
   *
   * @return the configuration or <code>null</code> if it does not exist
   * @throws PersistencyException
   */
  synchronized IConfiguration getConfiguration(String className, String configurationName)
          throws PersistencyException
  {
    Configuration config = getConfigurationFromCache(className, configurationName);
    if (config != null)
    {
      return config;
    }

    String fqn = className + "/" + configurationName;
    // Negative cache: a name once found missing is not looked up in the CMS again until invalidate
    // or invalidateStopList.
    if (fNonExistingConfigurations.contains(fqn))
    {
      return null;
    }

    IConfigurationClass configClass = fManager.getConfigurationClass(className);
    if (configClass == null)
    {
      return null;
    }

    // Reloads every configuration of the class and replaces its name map.
    readClassConfigurations(configClass);

    // A configuration with this name should now be in the local name map
    config = getConfigurationFromCache(className, configurationName);
    if (config != null)
    {
      return config;
    }

    // For example "Mail/smtp" is remembered as missing.
    fNonExistingConfigurations.add(fqn);
    return null;
  }

  private Configuration getConfigurationFromCache(String className, String configName)
  {
    Map<String, IConfiguration> cache = fName2Configurations.get(className);
    if (cache != null)
    {
      // The cast holds because readClassConfigurations only stores Configuration instances.
      return (Configuration) cache.get(configName);
    }
    return null;
  }

  private synchronized void readClassConfigurations(IConfigurationClass configurationClass)
          throws PersistencyException
  {
    if (configurationClass == null)
    {
      return;
    }
    Map<String, IConfiguration> configurationsByName = new HashMap<>();

    String configClassName = configurationClass.getName();
    // The new map is published before it is filled. Every reader goes through methods synchronized
    // on this cache, so none sees it half filled.
    fName2Configurations.put(configClassName, configurationsByName);

    boolean isMultiLanguage = configurationClass.isMultiLanguage();

    // The configuration class must be a ConfigurationClass, otherwise the cast fails.
    List<IContentObject> children = ((ConfigurationClass) configurationClass).getContentObject().getChildren();
    for (IContentObject child : children)
    {
      // Only XML and CLASS_CONFIGURATION children become configurations. Other types, and children
      // whose type cannot be read, are skipped.
      if (getConfigContentType(child) != ConfigFormat.UNKNOWN)
      {
        IConfiguration config = new Configuration(this.fManager, child, configClassName, isMultiLanguage);
        // If two children share a name, the later one wins.
        configurationsByName.put(config.getName(), config);
        // A reload only adds URIs. Entries of children that have disappeared stay until
        // invalidate.
        fUri2Configurations.put(child.getUri(), config);
      }
    }
  }

  private ConfigFormat getConfigContentType(IContentObject contentObject)
  {
    try
    {
      switch (contentObject.getContentObjectType().getCoType())
      {
        case XML:
          return ConfigFormat.TEXT;
        case CLASS_CONFIGURATION:
          return ConfigFormat.NESTED_PROPERTIES;
        default:
          return ConfigFormat.UNKNOWN;
      }
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Could not read ContentObjectType", ex);
      return ConfigFormat.UNKNOWN;
    }
  }

  /**
   * Invalidate cache.
   */
  synchronized void invalidate()
  {
    fNonExistingConfigurations.clear();
    fName2Configurations.clear();
    fUri2Configurations.clear();
  }

  /**
   * Invalidates the list of non existing configurations.
   *
   */
  synchronized void invalidateStopList()
  {
    fNonExistingConfigurations.clear();
  }

  /**
   * Tests is uri of a configuration that is still cached.
   *
   * @param uri
   *          URI of content object
   *
   * @return <code>true</code> if a configuration is know with this URI
   */
  synchronized boolean isUriOfCachedConfiguration(String uri)
  {
    return fUri2Configurations.containsKey(uri);
  }
}
