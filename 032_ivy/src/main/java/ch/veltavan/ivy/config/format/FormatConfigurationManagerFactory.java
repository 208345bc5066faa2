package ch.veltavan.ivy.config.format;

import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.config.internal.format.ProjectFormatConfigurationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This factory creates and caches ProjectFormatConfigurationManager instances
 */
public class FormatConfigurationManagerFactory
{

  /**
   * One format manager per project configuration manager, held until clearCache.
   */
  private static Map<IProjectConfigurationManager, ProjectFormatConfigurationManager> cache = new HashMap<IProjectConfigurationManager, ProjectFormatConfigurationManager>();

  /**
   * Gets project format configuration manager. Is project format configuration
   * manager not already exists for specified project configuration manager,
   * than it will be created, cached and returned.
   *
   * @param projectConfigurationManager
   *          a project configuration manager
   *
   * @return project format configuration manager
   */
  public synchronized static IProjectFormatConfigurationManager getProjectFormatConfigurationManager(
          IProjectConfigurationManager projectConfigurationManager)
  {
    // This check runs only with assertions enabled.
    assert projectConfigurationManager != null : "ProjectConfigurationManager must not be null";

    // Lookup and insert happen inside the class lock, so concurrent callers get the same instance.
    ProjectFormatConfigurationManager manager = cache.get(projectConfigurationManager);
    if (manager == null)
    {
      manager = new ProjectFormatConfigurationManager(projectConfigurationManager);
      cache.put(projectConfigurationManager, manager);
    }
    return manager;
  }

  /**
   * Clears all cached Project Format Configuration Managers.
   */
  public static synchronized void clearCache()
  {
    // Later calls create new managers; instances handed out earlier stay with their callers.
    cache.clear();
  }

}
