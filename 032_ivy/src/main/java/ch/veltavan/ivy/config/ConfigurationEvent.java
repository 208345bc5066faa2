package ch.veltavan.ivy.config;

import ch.veltavan.io.ModificationEvent;
import ch.veltavan.io.ModificationKind;

/**
 * Event describing the modification of a configuration
 */
public class ConfigurationEvent extends ModificationEvent<ConfigId>
{

  /**
   * Event implementation describing the modification of one or more
   * configurations.
   * 
   * @param configId Identifier of the modified configuration.
   * @param modificationType Type of modification made to the configurations.
   * @param source Identifies the configuration source, which triggers the
   *          event.
   */
  public ConfigurationEvent(ConfigId configId, ModificationKind modificationType,
          IProjectConfigurationManager source)
  {
    // The source is stored as the modification source. getSourceConfigManager casts it back.
    super(configId, modificationType, source);
  }

  /**
   * Gets the project configuration manager whose configuration has been changed
   * 
   * @return project configuration manager of the changed configuration
   */
  public IProjectConfigurationManager getSourceConfigManager()
  {
    // This constructor accepts only an IProjectConfigurationManager as source, and this cast
    // relies on that.
    return (IProjectConfigurationManager) getModificationSource();
  }

  /**
   * Gets the identifier of the configuration
   * 
   * @return Identifier of the modified configuration
   */
  public ConfigId getConfigId()
  {
    // The modified object is always the ConfigId given to the constructor.
    return (ConfigId) getModifiedObject();
  }
}
