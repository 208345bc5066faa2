/*
 * Lists the bundled OpenSearch server's configuration files as ConfigFile entries tagged with
 * provider "OpenSearch", or none when an external server is configured. Each path is built under
 * the file access root, in configuration/opensearch, from a fixed set of three file names.
 */
package ch.veltavan.ivy.searchengine.config.file.provider;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;
import ch.veltavan.ivy.searchengine.server.ServerConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

class SearchEngineConfigFileProvider implements ConfigFileProvider
{
  private final IFileAccess fileAccess;

  /**
   * Set.of has no defined iteration order, so the order of the returned list is not fixed.
   */
  private static final Set<String> FILES_TO_SHOW = Set.of("opensearch.yml", "jvm.options", "log4j2.properties");

  public SearchEngineConfigFileProvider()
  {
    this(IFileAccess.instance());
  }

  /**
   * Accepts the file access whose root anchors the paths; the no-argument constructor uses the
   * global instance.
   */
  public SearchEngineConfigFileProvider(IFileAccess fileAccess)
  {
    this.fileAccess = fileAccess;
  }

  @Override
  public List<ConfigFile> configs()
  {
    if (ServerConfig.instance().isExternalServer())
    {
      return List.of();
    }
    Path esConfigDir = fileAccess.root().resolve("configuration").resolve("opensearch");
    return FILES_TO_SHOW.stream()
            .map(s -> esConfigDir.resolve(s))
            .map(f -> ConfigFile.create()
                    .provider("OpenSearch")
                    .file(f)
                    .toConfigFile())
            .toList();
  }

  @Override
  public int getPriority()
  {
    return 30;
  }
}
