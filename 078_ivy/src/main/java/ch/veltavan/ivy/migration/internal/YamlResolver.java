/*
 * Builds configuration objects from an engine's yaml files. These are ivy.yaml below the engine
 * location, and one app.yaml per application folder below a configuration folder.
 */
package ch.veltavan.ivy.migration.internal;

import ch.veltavan.ivy.configuration.restricted.ConfigurationBuilder;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.migration.MigrationAppConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class YamlResolver
{

  public static IConfiguration getIvyYaml(Path location)
  {
    // No existence check is done here; the path goes straight to the configuration builder.
    var ivyYaml = location.resolve(Path.of("configuration", "ivy.yaml"));
    return toConfig(ivyYaml);
  }

  /**
   * Unlike getIvyYaml, this takes the configuration folder itself, not the engine location.
   */
  public static List<MigrationAppConfig> getAppYamls(Path config)
  {
    var appConfigsFolder = config.resolve("applications");
    if (!Files.exists(appConfigsFolder))
    {
      // The empty result is immutable, while a found folder yields a mutable ArrayList.
      return List.of();
    }
    var configs = new ArrayList<MigrationAppConfig>();
    try (var appFolders = Files.newDirectoryStream(appConfigsFolder))
    {
      for (var appFolder : appFolders)
      {
        // The folder name becomes the application name. Folders without an app.yaml are skipped,
        // and entries come in directory-stream order.
        var appName = appFolder.getFileName().toString();
        var appYaml = appFolder.resolve("app.yaml");
        if (Files.exists(appYaml))
        {
          configs.add(new MigrationAppConfig(appName, toConfig(appYaml)));
        }
      }
      return configs;
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  private static IConfiguration toConfig(Path yaml)
  {
    return new ConfigurationBuilder().configSource(yaml).toConfiguration();
  }
}
