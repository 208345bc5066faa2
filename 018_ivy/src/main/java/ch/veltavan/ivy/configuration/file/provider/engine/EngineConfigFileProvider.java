/*
 * Lists a fixed set of engine configuration files from the engine's config directory. Every name
 * becomes an entry whether or not the file exists, with the default "Engine" provider label.
 */
package ch.veltavan.ivy.configuration.file.provider.engine;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;

import java.util.List;
import java.util.Set;

public class EngineConfigFileProvider implements ConfigFileProvider
{
  private final IFileAccess fileAccess;

  private static final Set<String> FILES_TO_SHOW = Set.of(
          "context.xml",
          "web.xml",
          "jvm.options",
          "jvm-module.options",
          "jaas.config"
  );

  public EngineConfigFileProvider()
  {
    this(IFileAccess.instance());
  }

  public EngineConfigFileProvider(IFileAccess fileAccess)
  {
    this.fileAccess = fileAccess;
  }

  @Override
  public List<ConfigFile> configs()
  {
    // Unlike the Elasticsearch provider, no existence filter is applied. A listed file that is
    // absent reads back as an empty string through ConfigFile.read.
    return FILES_TO_SHOW.stream()
            .map(s -> fileAccess.config().resolve(s))
            .map(f -> ConfigFile.create(f))
            .toList();
  }

  @Override
  public int getPriority()
  {
    return 10;
  }

}
