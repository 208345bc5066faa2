/*
 * Listens for loaded file configuration sources and, when the loaded file's name equals the
 * application YAML file's name, validates it with AppYamlValidator, which reports to the log.
 */
package ch.veltavan.ivy.application.internal.config;

import ch.veltavan.ivy.application.config.schema.AppYamlValidator;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;

import java.util.Objects;

import net.engio.mbassy.listener.Handler;

public class ConfigFileChangeHandler
{
  @Handler
  public void configLoaded(FileConfigSource.FileConfigSourceLoaded loaded)
  {
    if (Objects.equals(YamlFile.APP.name(), loaded.source().getFileName().toString()))
    {
      new AppYamlValidator().validateToLog(loaded.source());
    }
    
  }
}
