/*
 * Serves the configurations and configuration classes of one process model version, backed by its
 * CMS. Classes are built from the descriptions held by the shared ConfigurationManager and kept in
 * a map keyed by name; a reload replaces that map as a whole. Configurations come from a
 * ConfigurationCache bound to this manager. The get methods look only in this project, while the
 * find methods switch to the top-level manager reported by CaseScope and then merge in, or fall
 * back to, the managers of required process model versions. Cache clearing is either local,
 * through updateCache and clearCacheOnLocalClusterNode, or cluster-wide through clearCache.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.io.IModificationListener;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.config.ConfigurationEvent;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.lookup.restricted.CaseScope;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

class ProjectConfigurationManagerCms implements IProjectConfigurationManager
{
  private final static Logger LOGGER = Logger.getClassLogger(ProjectConfigurationManagerCms.class);

  private IContentManagementSystem fCms;
  private IProcessModelVersion fPmv;
  private ConfigurationManager fConfigurationManager;
  /**
   * Volatile so readers see a fully built map. initClassCache fills a local map and publishes it
   * with one assignment, and a published map is never changed.
   */
  private volatile Map<String, IConfigurationClass> fConfigurationClassCache;
  private ConfigurationCache fConfigurationCache;

  ProjectConfigurationManagerCms(ConfigurationManager configurationManager, IContentManagementSystem cms) throws PersistencyException
  {
    fCms = cms;
    fPmv = cms.getProcessModelVersion();
    fConfigurationManager = configurationManager;
    fConfigurationCache = new ConfigurationCache(this);
    initClassCache(configurationManager);
  }

  private void initClassCache(ConfigurationManager configurationManager)
  {
    Map<String, IConfigurationClass> configurationClassCache =
            new HashMap<String, IConfigurationClass>();

    for (ConfigurationClassDesc desc : configurationManager.getConfigurationClassDescriptions())
    {
      try
      {
        // A class whose content object is missing throws in its constructor. It is logged and left
        // out, so getConfigurationClass returns null for that name.
        configurationClassCache.put(desc.getName(), new ConfigurationClass(this, desc));
      }
      catch (PersistencyException ex)
      {
        // invalid configuration class
        LOGGER.warn("Loading of configuration class '"
                + desc.getDisplayName()
                + "' failed.",
                ex);
      }
    }

    fConfigurationClassCache = configurationClassCache;
  }

  void updateCache(String uri, ModificationKind modKind)
  {
    LOGGER.debug("Update config cache for {0} (event={1})", new Object[]{uri, modKind});
    // CREATED resets only the stop list. CHANGED and DELETED invalidate the whole configuration
    // cache, but only when the URI belongs to a cached configuration, so changes elsewhere in the
    // CMS keep it.
    switch (modKind)
    {
      case CREATED:
        // invalidate empty list of configurations, to force re-reading
        fConfigurationCache.invalidateStopList();
        break;
      case CHANGED:
      case DELETED:
        if (fConfigurationCache.isUriOfCachedConfiguration(uri))
        {
          fConfigurationCache.invalidate();
        }
        break;
      default:
        break;
    }
  }

  ConfigurationManager getConfigurationManager()
  {
    return fConfigurationManager;
  }

  public Set<String> getConfigurationNames(String className) throws PersistencyException
  {
    // Names go into a new set on each call, so callers may change the result.
    Set<String> names = new HashSet<String>();
    for (IConfiguration config : getConfigurations(className))
    {
      names.add(config.getName());
    }
    return names;
  }

  public Set<String> findConfigurationNames(String className) throws PersistencyException
  {
    Set<String> names = new HashSet<String>();
    for (IConfiguration config : findConfigurations(className))
    {
      names.add(config.getName());
    }
    return names;
  }

  public Set<IConfiguration> getConfigurations(String configClassName) throws PersistencyException
  {
    return findConfigurationsInternal(configClassName, false);
  }

  public Set<IConfiguration> findConfigurations(String configClassName) throws PersistencyException
  {
    // The search runs from the manager that CaseScope reports as top level, together with that
    // manager's required projects.
    ProjectConfigurationManagerCms manager = CaseScope.getTopLevelProjectManager(ProjectConfigurationManagerCms.class,
            this);
    return manager.findConfigurationsInternal(configClassName, true);
  }

  private Set<IConfiguration> findConfigurationsInternal(String configClassName, boolean includeRequiredProjects) throws PersistencyException
  {
    Set<IConfiguration> configurations = fConfigurationCache.getConfigurations(configClassName);

    if (includeRequiredProjects)
    {
      // Required managers are asked with includeRequiredProjects false, so the search does not
      // recurse beyond the versions getAllAvailableConfigManagers returns. This project's entries
      // come first and win on equal names. Example: when this project and a required one both have
      // "prod", only this project's "prod" is kept, and a "test" found only in the required
      // project is added.
      Set<IProjectConfigurationManager> requiredManagers = getAllAvailableConfigManagers();
      for (IProjectConfigurationManager manager : requiredManagers)
      {
        Set<IConfiguration> toAddIfMissing = ((ProjectConfigurationManagerCms) manager).findConfigurationsInternal(configClassName, false);
        addAllMissing(configurations, toAddIfMissing);
      }
      return configurations;
    }
    else
    {
      return configurations;
    }
  }

  /**
   * Compares by getName(), so the first configuration with a given name stays and later ones with
   * that name are not added.
   */
  private void addAllMissing(Set<IConfiguration> configurations, Set<IConfiguration> toAddIfMissing) throws PersistencyException
  {
    for (IConfiguration add : toAddIfMissing)
    {
      boolean found = false;
      for (IConfiguration config : configurations)
      {
        if (config.getName().equals(add.getName()))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        configurations.add(add);
      }
    }
  }

  public IConfiguration getConfiguration(String configClassName,
          String configurationName) throws PersistencyException
  {
    return findConfigurationInternal(configClassName,
            configurationName, false);
  }

  public IConfiguration findConfiguration(String configClassName,
          String configurationName) throws PersistencyException
  {
    ProjectConfigurationManagerCms manager = CaseScope.getTopLevelProjectManager(ProjectConfigurationManagerCms.class,
            this);
    return manager.findConfigurationInternal(configClassName, configurationName, true);
  }

  private IConfiguration findConfigurationInternal(String configClassName,
          String configurationName,
          boolean includeRequiredProjects) throws PersistencyException
  {
    // This project's cache is checked first. Then required managers are tried in LinkedHashSet
    // order, and the first hit is returned.
    IConfiguration config = fConfigurationCache.getConfiguration(configClassName, configurationName);
    if (config != null)
    {
      return config;
    }

    if (includeRequiredProjects)
    {
      // search in required projects
      Set<IProjectConfigurationManager> managers = getAllAvailableConfigManagers();
      for (IProjectConfigurationManager manager : managers)
      {
        config = ((ProjectConfigurationManagerCms) manager).findConfigurationInternal(configClassName, configurationName, false);
        if (config != null)
        {
          return config;
        }
      }
    }
    return null; // null means that config was not found
  }

  public IConfigurationClassMetaInformation getMetaInformation(
          IConfigurationClass configurationClass)
  {
    try
    {
      // Meta information is kept in the shared ConfigurationManager and looked up by class name. A
      // PersistencyException is rethrown unchecked, so callers see no checked exception.
      return fConfigurationManager.getMetaInformation(configurationClass.getName());
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public Collection<IConfigurationClass> getConfigurationClasses()
  {
    // Read-only view of the map current at call time. After a reload it still shows the old map,
    // because initClassCache publishes a new one.
    return Collections.unmodifiableCollection(fConfigurationClassCache.values());
  }

  public IConfigurationClass getConfigurationClass(String className)
  {
    return fConfigurationClassCache.get(className);
  }

  public Set<IProjectConfigurationManager> getAllAvailableConfigManagers() throws PersistencyException
  {
    // LinkedHashSet keeps the order of the related versions and holds each manager only once.
    LinkedHashSet<IProjectConfigurationManager> managers = new LinkedHashSet<IProjectConfigurationManager>();
    for (IProcessModelVersion pmv : fPmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED))
    {
      managers.add(fConfigurationManager.getProjectConfigurationManager(pmv));
    }
    return managers;
  }

  public Object getAdapter(Class adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  IContentManagementSystem getCms()
  {
    return fCms;
  }

  /**
   * Linear search over the loaded classes by CMS URI, returning null when none matches. The cast
   * holds because initClassCache stores only ConfigurationClass instances.
   */
  IConfigurationClass getConfigurationClassByUri(String uri)
  {
    for (IConfigurationClass configClass : fConfigurationClassCache.values())
    {
      if (((ConfigurationClass) configClass).getCmsUri().equals(uri))
      {
        return configClass;
      }
    }
    return null;
  }

  public IProject getProject()
  {
    try
    {
      return fPmv.getProject();
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public void clearCache()
  {
    // Clears the CMS content cache first so the reload reads fresh data. It then reloads locally
    // and finally asks the other cluster nodes to do the same for this version's id.
    fCms.getContentManagement().clearCache(fCms);
    clearCacheOnLocalClusterNode();
    fConfigurationManager.sendClearCacheMessageToOtherClusterNodes(fPmv.getId());
  }

  void clearCacheOnLocalClusterNode()
  {
    // Configurations are dropped before classes are rebuilt. Because the class map is replaced,
    // class objects already held by callers are not changed.
    fConfigurationCache.invalidate();
    initClassCache(fConfigurationManager);
  }

  public void addModificationListener(IModificationListener<ConfigurationEvent> listener)
  {
    // The listener is registered in the shared ConfigurationManager together with this manager;
    // removal passes only the listener.
    fConfigurationManager.addModificationListener(listener, this);
  }

  public void removeModificationListener(IModificationListener<ConfigurationEvent> listener)
  {
    fConfigurationManager.removeModificationListener(listener);
  }

  @Override
  public String toString()
  {
    return "ProjectConfigManager [pmv="+fPmv+"]";
  }
  
}
