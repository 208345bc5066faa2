/*
 * Describes the global-variable configuration class to the configuration framework: values are
 * accepted only as null or an Anything, and new templates start as an empty Anything in the
 * ANYTHING format.
 */
package ch.veltavan.ivy.globalvars.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.desc.ConfigDesc;

public class GlobalVariableMetaInformation implements IConfigurationClassMetaInformation
{
  @Override
  public boolean acceptConfiguration(Object configurationValue)
  {
    // A null value passes too, so an unset configuration is accepted by the check.
    return (configurationValue == null || configurationValue instanceof Anything);
  }

  @Override
  public Object createTemplateConfigValue()
  {
    return new Anything();
  }

  @Override
  public ConfigFormat getConfigFormat()
  {
    return ConfigFormat.ANYTHING;
  }

  @Override
  public ConfigDesc getConfigurationDescription()
  {
    return null;
  }

  @Override
  public boolean supportsLanguageConfigs()
  {
    return false;
  }
}
