package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.db.convert.AbstractPropertiesToYamlConverterJob.DbProperty;
import ch.veltavan.ivy.persistence.db.convert.PropertiesConverter.ConfigProperty;

import java.nio.file.Path;

/**
 * Sink for converted values. One write form takes a DbProperty and supplies its prefix; the other
 * expects a key that is already complete.
 */
public interface IConfigWriter
{

  /**
   * uses key and prefix from DbProperty
   * @param property
   * @param configProperty
   */
  void writeIfNotSet(DbProperty property, ConfigProperty configProperty);
  
  /**
   * use this method if the prefix is already part of the key
   * @param key
   * @param value
   */
  void writeIfNotSet(String key, Object value);
  
  IConfiguration getSystemConfig();
  
  Path configDir();

  Path appDir();

}
