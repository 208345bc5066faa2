package ch.veltavan.ivy.config;

import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * ConfigId Helps simply create and modify the name of a configuration
 */
public class ConfigId
{

  private String fClassName;
  private String fConfigName;
  private String fFullName;
  private String fDisplayName;

  /**
   * Create a id of a configuration
   * 
   * @param config configuration on which the id is created
   */
  public ConfigId(IConfiguration config) throws PersistencyException
  {
    this(config.getConfigurationClass().getName(), config.getName());
  }

  /**
   * Create a id of a configuration with his choiced class and name
   * 
   * @param className name of the configuration class. e.g.
   *          <code>com.company.Server</code>
   * @param configName configuration name. e.g. <code>C01</code>
   */
  public ConfigId(String className, String configName)
  {
    fClassName = className;
    fConfigName = configName;
    // Full name joins class and configuration name with a slash, e.g. "com.company.Server" and
    // "C01" give "com.company.Server/C01". It alone decides equals and hashCode.
    fFullName = className + "/" + configName;
    // Only the text up to and including the first dot is dropped, so "com.company.Server" becomes
    // "company.Server/C01". A class name without a dot is kept whole.
    int cut = className.indexOf('.');
    fDisplayName = ((cut >= 0) ? className.substring(cut + 1) : className) + "/" + configName;
  }

  /**
   * Gets the name of the conficuration class
   * 
   * @return name of the conficuration class
   */
  public String getClassName()
  {
    return fClassName;
  }

  /**
   * gets the name of the configuration
   * 
   * @return name of the configuration
   */
  public String getConfigName()
  {
    return fConfigName;
  }

  /**
   * gets the displayable name of
   * 
   * @return displayable name of the configuration Id
   */
  public String getDisplayName()
  {
    return fDisplayName;
  }

  /**
   * gets the full name of
   * 
   * @return full name of the configuration Id
   */
  public String getFullName()
  {
    return fFullName;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this)
    {
      return true;
    }
    if (other instanceof ConfigId)
    {
      ConfigId otherId = (ConfigId) other;
      // Two ids are equal exactly when their full names match, however they were built.
      return fFullName.equals(otherId.fFullName);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return fFullName.hashCode();
  }
}
