/*
 * Offers a fixed set of Elasticsearch configuration files from the bundled server's config
 * directory, tagged with the Elasticsearch provider label. Nothing is returned when an external
 * server is configured, since there is no local directory to show. Only names that resolve to
 * existing regular files become entries.
 */
package ch.veltavan.ivy.configuration.file.provider.engine;

import ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server.ServerConfig;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

class ElasticsearchConfigFileProvider implements ConfigFileProvider
{
  /**
   * Held so the Elasticsearch directory can be looked up from an injected IFileAccess instead of
   * the global instance.
   */
  private final IFileAccess fileAccess;
  private static final String PROVIDER_TYPE = "Elasticsearch";

  /**
   * Set.of has no fixed iteration order, so the order of the returned files can differ between
   * runs.
   */
  private static final Set<String> FILES_TO_SHOW = Set.of(
          "elasticsearch.yml",
          "jvm.options",
          "log4j2.properties"
  );

  public ElasticsearchConfigFileProvider()
  {
    this(IFileAccess.instance());
  }

  public ElasticsearchConfigFileProvider(IFileAccess fileAccess)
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
    var esConfigDir = fileAccess.getElasticsearchDirectory().toPath().resolve("config");
    // Each name resolves under "<elasticsearch dir>/config", so "jvm.options" becomes
    // ".../config/jvm.options". Missing files are dropped rather than listed as empty.
    return FILES_TO_SHOW.stream()
            .map(s -> esConfigDir.resolve(s))
            .filter(path -> Files.isRegularFile(path))
            .filter(path -> Files.exists(path))
            .map(f -> ConfigFile.create()
                    .provider(PROVIDER_TYPE)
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
