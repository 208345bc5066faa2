package ch.veltavan.ivy.richdialog.widgets.validation.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.desc.ConfigDesc;

/**
 * Abstract base class for validation configuration meta information for different configuration classes
 */
abstract class AbstractWidgetValidationConfigurationClassMetaInformation
  implements IConfigurationClassMetaInformation
{
  /**
   * Default accept method for the validation configuration class. Accepts validation configuration if there is an
   * "ulcDatatype" entry in the "datatypeConfig" of the configuration content Anything.
   * 
   * @param configurationContent must be of type Anything
   * @return true if the entry is available, otherwise false
   */
  public boolean acceptConfiguration(Object configurationContent)
  {
    // Any other content type, including null, is rejected.
    if (configurationContent instanceof Anything)
    {
      Anything any = (Anything) configurationContent;
      // Only the presence of the ulcDatatype entry is checked; its value is not examined here.
      return !any.get("datatypeConfig").get("ulcDatatype").isNull();
    }
    return false;
  }

  public ConfigFormat getConfigFormat()
  {
    return ConfigFormat.ANYTHING;
  }
  
  public ConfigDesc getConfigurationDescription()
  {
    // No description is supplied, so callers must handle a null result.
    return null;
  }

  public Object createTemplateConfigValue()
  {
    // The template is an empty Anything, which acceptConfiguration itself would reject because it
    // has no ulcDatatype entry.
    return new Anything();
  }

  public boolean supportsLanguageConfigs()
  {
    return true;
  }
}
