/*
 * Describes environment configurations as untyped Anything values. A null value or an Anything is
 * accepted, the template is an empty Anything, the format is ANYTHING and no description is given.
 * Unlike the format meta information, it reports that language-specific configs are not supported.
 */
package ch.veltavan.ivy.environment.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.desc.ConfigDesc;

public class EnvironmentMetaInformation implements IConfigurationClassMetaInformation
{

  @Override
  public boolean acceptConfiguration(Object configurationValue)
  {
    // A null value counts as acceptable, so only a non-null value of another type is rejected.
    if (configurationValue != null && !(configurationValue instanceof Anything))
    {
      return false;
    }
    return true;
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

  /**
   * Environments don't support language configs.
   */
  @Override
  public boolean supportsLanguageConfigs()
  {
    return false;
  }

}
