package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEx;

import java.util.Collections;
import java.util.Set;

/**
 * Placeholder implementation, do not use externally.
 */
@Deprecated(forRemoval = true, since = "11.2")
public abstract class ConfigurableExtensionEditor implements IProcessExtensionConfigurationEditorEx
{
  /**
   * The configuration string is the source of truth. The properties object is rebuilt from it on
   * every read.
   */
  private String configuration;
  private CleanProperties properties;

  @Override
  @Deprecated(forRemoval = true, since = "11.2")
  public boolean acceptInput()
  {
    // Validation is left to the subclass save step, which accepts by default.
    return saveUiDataToConfiguration();
  }
  
  @Override
  @Deprecated(forRemoval = true, since = "11.2")
  public String getConfiguration()
  {
    return configuration;
  }
  
  @Deprecated(forRemoval = true, since = "11.2")
  protected String getBeanConfiguration()
  {
    return configuration;
  }
  
  /**
   * Stores the configuration and loads it into the UI.
   */
  @Override
  @Deprecated(forRemoval = true, since = "11.2")
  public void setConfiguration(String configString)
  {
    // The string is stored before loading, so loadUiDataFromConfiguration sees the new
    // configuration.
    setBeanConfiguration(configString);
    loadUiDataFromConfiguration();
  }

  /**
   * Sets the string representation of the configuration data.
   * 
   * @param configString string representation of the configuration data
   */
  @Deprecated(forRemoval = true, since = "11.2")
  protected void setBeanConfiguration(String configString)
  {
    this.configuration = configString;
  }

  /**
   * Get the value of a process extension configuration property.
   * 
   * @param name the name of the property to get
   * 
   * @return the value corresponding to the property name, or <code>null</code> if there is no value
   */
  @Deprecated(forRemoval = true, since = "11.2")
  protected String getBeanConfigurationProperty(String name)
  {
    // Parses the current string again on every call, replacing any earlier properties object.
    readConfigurationProperties();
    return properties.get(name);
  }
  
  /**
   * Sets or, if the value is <code>null</code>, removes a configuration property.
   * 
   * @return the previous value corresponding to the property name, or <code>null</code> if there was no value
   */
  @Deprecated(forRemoval = true, since = "11.2")
  protected String setBeanConfigurationProperty(String name, String value)
  {
    API.checkParameterNotNull(name, "name");
    // Writes start from the current configuration string, so existing properties are kept in the
    // serialized result.
    readConfigurationProperties();
    String oldValue = null;
    if (value == null)
    {
      oldValue = properties.remove(name);
    }
    else
    {
      oldValue = properties.set(name, value);
    }
    // Every change rewrites the configuration string, and empty values are dropped. For example,
    // setting "a" to "" removes "a" from the string.
    setBeanConfiguration(writeConfigurationProperties());
    return oldValue;
  }
  
  @Deprecated(forRemoval = true, since = "11.2")
  protected void clearBeanConfiguration()
  {
    properties = new CleanProperties("");
    // Serializing an empty set gives the configuration string for no properties.
    setBeanConfiguration(writeConfigurationProperties());
  }

  @Deprecated(forRemoval = true, since = "11.2")
  protected Set<String> getBeanConfigurationPropertyNames()
  {
    readConfigurationProperties();
    // A read-only view of a sorted copy of the names.
    return Collections.unmodifiableSet(properties.keySet());
  }

  /**
   * Serializes all properties into a configuration string
   */
  private String writeConfigurationProperties()
  {
    return properties.getRawProperties();
  }
  
  /**
   * Reads all properties from configuration
   */
  private void readConfigurationProperties()
  {
    properties = new CleanProperties(configuration);
  }
  
  /**
   * This method is called when the configuration string has to be converted to the UI.
   * <p>
   * 
   * <i><b>Implementation Note </b>Implementing this method is optional</i>
   */
  @Deprecated(forRemoval = true, since = "11.2")
  protected void loadUiDataFromConfiguration()
  {}

  /**
   * This method is called to validate whether the user provided valid configuration data (e.g. set the control's data
   * to the configuration string).<br>
   * <p>
   * 
   * <i><b>Implementation Note </b>Implementing this method is optional</i>
   */
  @Deprecated(forRemoval = true, since = "11.2")
  protected boolean saveUiDataToConfiguration()
  {
    return true;
  }
}
