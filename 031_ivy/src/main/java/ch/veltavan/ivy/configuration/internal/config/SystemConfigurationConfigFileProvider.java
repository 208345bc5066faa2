/*
 * Turns each writeable file source of the configuration into a config file entry that carries its
 * file and original file.
 */
package ch.veltavan.ivy.configuration.internal.config;

import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.List;

/**
 * Provides the writeable system configuration files
 *
 */
public class SystemConfigurationConfigFileProvider implements ConfigFileProvider
{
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
    // Built anew from the current writeable sources on every call, so the list follows changes to
    // the configuration. Stream.toList returns an unmodifiable list.
    return config.writeables()
        .map(this::toConfigFile)
        .toList();
  }

  private ConfigFile toConfigFile(FileConfigSource src) {
    return ConfigFile.create()
        .file(src.file())
        .originalFile(src.originalFile())
        .toConfigFile();
  }

  @Override
  public int getPriority()
  {
    return 1;
  }
}
