package ch.veltavan.ivy.migration;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.migration.internal.YamlResolver;

import java.nio.file.Path;
import java.util.List;

/**
 * An Axon Ivy installation that can possibly be migrated
 */
public interface MigrationEngine
{
  /**
   * Where the Axon Ivy engine is located.
   * 
   * @return engine location on the file system
   */
  Path getLocation();

  /**
   * @return the version of this engine
   */
  EngineVersion getVersion();

  /**
   * Resolves a path in the arbitrary engine location
   * @param path a relative sub-path on the location
   * @return the arbitratry sub-location
   */
  default Path resolve(String path)
  {
    return getLocation().resolve(path);
  }

  /**
   * @return the engines ivy.yaml that is located inside the <code>configuration</code> sub
   *         folder of the engines location
   */
  default IConfiguration getIvyYaml()
  {
    // Resolves configuration/ivy.yaml below the location. Unlike getAppYamls, nothing checks here
    // that the file exists.
    return YamlResolver.getIvyYaml(getLocation());
  }

  /**
   * @return the app.yaml configurations of all applications found in the
   *         <code>configuration/applications</code> sub folder of the engines location
   */
  default List<MigrationAppConfig> getAppYamls()
  {
    // Passes the configuration folder, not the location, because YamlResolver appends
    // "applications" itself. Returns an empty list if that folder is missing.
    return YamlResolver.getAppYamls(getLocation().resolve("configuration"));
  }
}
