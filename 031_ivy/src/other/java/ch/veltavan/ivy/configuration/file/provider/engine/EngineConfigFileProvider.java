/*
 * Supplies a fixed set of engine files, each resolved against the config directory from
 * IFileAccess and wrapped through ConfigFile.create.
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
  /**
   * Set.of has no defined iteration order, so the order of the returned list can differ between
   * runs.
   */
  private static final Set<String> FILES_TO_SHOW = Set.of(
          "context.xml",
          "web.xml",
          "jvm.options",
          "jaas.config");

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
    return FILES_TO_SHOW.stream()
            .map(s -> fileAccess.config().resolve(s))
            .map(ConfigFile::create)
            .toList();
  }

  @Override
  public int getPriority()
  {
    // Priority 10 sorts this provider before any provider that keeps the default 10000.
    return 10;
  }

}
