/*
 * Supplies the single logging configuration file reported by the logging setup, at the same
 * priority as the engine files.
 */
package ch.veltavan.ivy.configuration.file.provider.engine;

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
