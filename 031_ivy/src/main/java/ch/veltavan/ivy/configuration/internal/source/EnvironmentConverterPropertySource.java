/*
 * Exposes another source's properties with every underscore in each key replaced by a dot. For
 * example, IVY_HOME becomes IVY.HOME. The mapping is also noted in the source name.
 */
package ch.veltavan.ivy.configuration.internal.source;

import org.apache.tamaya.spi.PropertySource;

public class EnvironmentConverterPropertySource extends MappedPropertySource {

  public EnvironmentConverterPropertySource(PropertySource propertySource) {
    super(getName(propertySource), propertySource, key -> key.replace('_', '.'));
  }

  private static String getName(PropertySource propertySource) {
    return propertySource.getName() + ", replace '_' with '.'";
  }
}
