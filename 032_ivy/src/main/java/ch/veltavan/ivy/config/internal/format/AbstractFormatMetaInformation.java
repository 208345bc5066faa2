/*
 * Describes format configurations as untyped Anything values. A null value or an Anything is
 * accepted, and the template is an empty Anything. The format is reported as ANYTHING, no
 * description is given, and language-specific configs are allowed. The subclasses shown add
 * nothing to this.
 */
package ch.veltavan.ivy.config.internal.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.desc.ConfigDesc;

public abstract class AbstractFormatMetaInformation implements IConfigurationClassMetaInformation
{
  @Override
  public boolean acceptConfiguration(Object configurationContent)
  {
    // A null value is accepted, so only a non-null value of another type is rejected.
    if (configurationContent != null && !(configurationContent instanceof Anything)) {
      return false;
    }
    return true;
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
  public Object createTemplateConfigValue()
  {
    return new Anything();
  }

  @Override
  public boolean supportsLanguageConfigs()
  {
    return true;
  } 
}
