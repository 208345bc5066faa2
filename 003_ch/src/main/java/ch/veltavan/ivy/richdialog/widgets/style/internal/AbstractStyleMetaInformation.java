package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.util.NestedProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class for style meta information. Implementations provide information about the style
 * configuration.
 */
public abstract class AbstractStyleMetaInformation implements IConfigurationClassMetaInformation
{
  /**
   * Both are built lazily on first access and kept afterwards; access is not synchronized.
   */
  private Map<String, NestedProperties> defaultConfigurations = null;
  private ConfigDesc configurationDesc = null;

  protected AbstractStyleMetaInformation()
  {
  }

  /**
   * @see IConfigurationClassMetaInformation#getConfigFormat()
   */
  public ConfigFormat getConfigFormat()
  {
    return ConfigFormat.NESTED_PROPERTIES;
  }

  /**
   * @see IConfigurationClassMetaInformation#acceptConfiguration(java.lang.Object)
   */
  public boolean acceptConfiguration(Object configurationContent)
  {
    // Null content is accepted; only content that is not NestedProperties is rejected.
    if(configurationContent != null && !(configurationContent instanceof NestedProperties))
    {
      return false;
    }
    return true;
  }

  protected abstract ConfigDesc configureConfigurationDesc();

  /**
   * The implementation returns a map where the key is the style name and the value the
   * corresponding default configuration. A null result is treated as an empty map.
   */
  protected abstract Map<String, NestedProperties> configureDefaultConfigurations();

  /**
   * @see IConfigurationClassMetaInformation#getConfigurationDescription()
   */
  public ConfigDesc getConfigurationDescription()
  {
    // With assertions disabled, a null description is not kept, so it is configured again on every
    // call.
    if (configurationDesc == null)
    {
      configurationDesc = configureConfigurationDesc();
      assert (configurationDesc != null) : "Configuration description must exist!";
    }
    return configurationDesc;
  }

  /**
   * @see IConfigurationClassMetaInformation#getDefaultConfigurations()
   */
  public Map<String, NestedProperties> getDefaultConfigurations()
  {
    // Computed once, and the same map instance is returned on every later call.
    if (defaultConfigurations == null)
    {
      defaultConfigurations = configureDefaultConfigurations();
      if (defaultConfigurations == null)
      {
        defaultConfigurations = new HashMap<String, NestedProperties>();
      }
    }
    return defaultConfigurations;
  }

  public Object createTemplateConfigValue()
  {
    // An empty nested properties object is the starting value for a new configuration.
    return new NestedProperties();
  }

  public boolean supportsLanguageConfigs()
  {
    return false;
  }
  
}
