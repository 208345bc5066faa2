/*
 * Supplies the logging setup's current configuration file as this provider's only config file, at
 * a fixed priority of 10.
 */
package ch.veltavan.ivy.log.config;

import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;
import ch.veltavan.ivy.logging.LoggingSetup;

import java.util.List;

public class LogConfigFileProvider implements ConfigFileProvider
{
  @Override
  public List<ConfigFile> configs()
  {
    return List.of(ConfigFile.create(LoggingSetup.INSTANCE.configFile()));
  }
  
  @Override
  public int getPriority()
  {
    return 10;
  }
}
