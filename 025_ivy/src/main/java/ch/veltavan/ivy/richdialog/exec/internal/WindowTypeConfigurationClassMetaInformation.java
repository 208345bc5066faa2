/*
 * Metadata for the window type configuration: only Anything instances are accepted, the format is
 * ANYTHING, the template is a new empty Anything, and neither a configuration description nor
 * language configurations are provided.
 */
package ch.veltavan.ivy.richdialog.exec.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.desc.ConfigDesc;

class WindowTypeConfigurationClassMetaInformation implements IConfigurationClassMetaInformation
{
  public boolean acceptConfiguration(Object configurationContent)
  {
    if (configurationContent instanceof Anything)
    {
      return true;
    }
    return false;
  }

  public ConfigFormat getConfigFormat()
  {
    return ConfigFormat.ANYTHING;
  }

  public ConfigDesc getConfigurationDescription()
  {
    return null;
  }

  public Object createTemplateConfigValue()
  {
    return new Anything();
  }

  public boolean supportsLanguageConfigs()
  {
    return false;
  }
}
