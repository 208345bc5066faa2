/*
 * Key/value configuration access that reads by string name and writes by ConfigKey; the map-valued
 * default methods throw UnsupportedOperationException unless an implementation overrides them.
 */
package ch.veltavan.ivy.configuration.configurator;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;

import java.util.Map;

public interface Config
{
  String getProperty(String name);

  void setProperty(ConfigKey name, String value);

  default void setProperty(String name, Map<String,String> value)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  default Map<String,String> getPropertyAsKeyValue(String property)
  {
    throw new UnsupportedOperationException("not implemented");
  }

}
