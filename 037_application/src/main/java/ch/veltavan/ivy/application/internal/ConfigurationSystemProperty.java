/*
 * Exposes one configuration property as a system property whose restart requirement comes from its
 * metadata; reading and holding the value is left to the configuration-property superclass.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.system.AbstractConfigurationPropertyConfig;
import ch.veltavan.ivy.system.ISystemProperty;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;

public class ConfigurationSystemProperty extends AbstractConfigurationPropertyConfig
        implements ISystemProperty
{
  private final SystemPropertyMetaData metaData;

  public ConfigurationSystemProperty(IConfiguration config, String property, SystemPropertyMetaData metaData)
  {
    super(config, property, property, metaData);
    // Kept here so isRestartRequired can answer from the metadata.
    this.metaData = metaData;
  }
  
  @Override
  public boolean isRestartRequired()
  {
    return metaData.isRestartRequired();
  }
}
