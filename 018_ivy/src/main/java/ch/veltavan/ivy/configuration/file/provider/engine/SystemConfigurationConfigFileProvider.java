/*
 * Turns each writable source of the system configuration into a ConfigFile that keeps the
 * configuration itself. Its priority of 1 places these files before every other provider shown
 * here.
 */
package ch.veltavan.ivy.configuration.file.provider.engine;

import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.List;

public class SystemConfigurationConfigFileProvider implements ConfigFileProvider
{
  /**
   * Shared by configs and toConfigFile, so each entry points back at the same configuration whose
   * sources were listed.
   */
  private final IConfiguration config;

  public SystemConfigurationConfigFileProvider()
  {
    this(IConfiguration.instance());
  }

  public SystemConfigurationConfigFileProvider(IConfiguration config)
  {
    this.config = config;
  }

  @Override
  public List<ConfigFile> configs()
  {
    return config.writeables()
            .map(this::toConfigFile)
            .toList();
  }

  /**
   * No name is set, so the builder falls back to the bare file name. The original file is kept, so
   * isOriginalFile tells a copy apart from its source.
   */
  private ConfigFile toConfigFile(FileConfigSource source)
  {
    return ConfigFile.create()
            .file(source.file())
            .originalFile(source.originalFile())
            .config(config)
            .toConfigFile();
  }

  @Override
  public int getPriority()
  {
    return 1;
  }
}
