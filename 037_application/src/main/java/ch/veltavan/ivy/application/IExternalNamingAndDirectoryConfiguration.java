package ch.veltavan.ivy.application;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.naming.JndiConfig;

/**
 * Reads and replaces the JNDI settings of an external naming and directory service; the
 * descriptive name can only be read here, not set.
 */
public interface IExternalNamingAndDirectoryConfiguration
{
  /**
   * Returns a descriptive name for this external naming and directory configuration.
   *
   * @return descriptive name
   */
  public String getUserFriendlyName() throws PersistencyException;
  
  /**
   * Gets the naming and directory configuration parameters for this external directory.
   *
   * @return naming and directory configuration
   */
  public JndiConfig getNamingAndDirectoryConfiguration() throws PersistencyException;
  
  /**
   * Sets a new JndiConfig. 
   */
  public void setNamingAndDirectoryConfiguration(JndiConfig externalNamingAndDirectoryConfiguration) throws PersistencyException;
}
