package ch.veltavan.ivy.security;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.naming.JndiConfig;

import java.util.List;

/**
 * Use this interface to get information of the {@link ISecurityContext security context}.
 */
public interface ISecurityContextDataProvider
{

  /**
   * For internal use only.
   * Returns the identifier of the security context in the persistency.
   * 
   * @return the identifier of the security context. You must persist this identifier.
   */
  public long getId();

  /**
   * Returns the name of the {@link ch.veltavan.ivy.security.IExternalSecuritySystem external security system}, which is attached to the {@link ch.veltavan.ivy.security.ISecurityContext security context}.
   * If the name is a null value, no external security system is attached to the security context.
   * 
   * @param transaction a persistency transaction
   * @return the name of the external security system
   * @throws PersistencyException in case of a persistency failure
   */
  public String getExternalSecuritySystemName(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Sets the identifier of the {@link ch.veltavan.ivy.security.IUser system user} by the application.
   * 
   * @param transaction a persistency transaction
   * @param identifier the identifier of the system {@link ch.veltavan.ivy.security.IUser user} by the application 
   * @throws PersistencyException in case of a persistency failure
   */
  public void setSystemUserIdentifier(IPersistentTransaction transaction, long identifier) throws PersistencyException;

  /**
   * Returns the identifier of the {@link ch.veltavan.ivy.security.IUser system user} by the application.
   * 
   * @param transaction a persistency transaction
   * @return the identifier of the {@link ch.veltavan.ivy.security.IUser system user} by the application
   * @throws PersistencyException in case of a persistency failure
   */
  public long getSystemUserIdentifier(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns the value of the passed property name.
   * Are we are not allowed to modify the passed property this value must help the user to enter a correct value.
   * A correct value may consists of:
   * <ul>
   * <li>Reference to external property as ${{EnvironmentVariableName}}
   * <br>Valid for: Absolute system path (for example "C:\test1\test2")</li>
   * <li>Relative system path ("bin/salesorderX") form process modelers point of view (relative to Data directory).
   * This path will be used for login purpose.
   * <br>Valid for: system path (for example "C:\test1\test2")</li>
   * <li>Java computer or process variable reference (the process variable has to be first defined as public).
   * This references has pattern $[name].
   * A calculation of a formula represented with '$[formula]' is not valid.
   * <br>Valid for: Java computer or process variable reference</li>
   * <li><p>#date#:format pattern:timezone.
   * <br>Valid for: #date# now
   * <br>A correct value may consists of a valid formula or value of a process variable at design time.
   * Set the dollar sign to fix variable.
   * <br>Valid for: all</p></li>
   * </ul>
   * 
   * @param transaction a persistency transaction
   * @param name the property name
   * @return the property value
   * @throws PersistencyException in case of a persistency failure
   */
  public String getConfigurationPropertyValue(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Allows to set several module specific element or global application parameters.
   * 
   * @param transaction a persistency transaction
   * @param name the property name
   * @param value the new property value
   * @throws PersistencyException in case of a persistency failure
   */
  public void setConfigurationPropertyValue(IPersistentTransaction transaction, String name, String value) throws PersistencyException;

  /**
   * Returns a list of names of the properties.
   * 
   * @param transaction a persistency transaction
   * @return the names of the properties
   * @throws PersistencyException in case of a persistency failure
   */
  public List<String> getConfigurationPropertyNames(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns the naming and directory configuration for the specified reference name.
   * The reference name is, for example, the group of a property, which starts with <code>NamingAndDirectory=</code>.
   * All the namings and directories are located in the file <code>halfdome.cfg</code> in the data directory.
   * 
   * @param transaction a persistency transaction
   * @param namingAndDirectoryReferenceName the reference name of the naming and directory property
   * @return the naming and directory configuration
   * @throws PersistencyException in case of a persistency failure
   */
  public JndiConfig getNamingAndDirectoryConfiguration(IPersistentTransaction transaction, String namingAndDirectoryReferenceName) throws PersistencyException;

  /**
   * Sets the naming and directory configuration for the specified reference name.
   * The reference name is, for example, the group of a property, which starts with <code>NamingAndDirectory=</code>.
   * All the namings and directories are located in the file <code>halfdome.cfg</code> in the data directory.
   * 
   * @param transaction a persistency transaction
   * @param namingAndDirectoryReferenceName the reference name of the naming and directory property
   * @param namingAndDirectoryConfiguration the new naming and directory configuration
   * @throws PersistencyException in case of a persistency failure
   */
  public void setNamingAndDirectoryConfiguration(IPersistentTransaction transaction, String namingAndDirectoryReferenceName, JndiConfig namingAndDirectoryConfiguration) throws PersistencyException;

  /**
   * Adds a listener to this security context. This listener will start to
   * receive the configuration change notification with the execute of this method.
   * 
   * @param listener the listener to add
   */
  public void addSecurityConfigurationListener(ISecurityConfigurationListener listener);

  /**
   * Removes a listener from this security context. This listener will stop to
   * receive the configuration change notification with the execute of this method.
   * 
   * @param listener the listener to remove
   */
  public void removeSecurityConfigurationListener(ISecurityConfigurationListener listener);
  
  /**
   * Returns the security descriptor by which this security context was loaded.
   * 
   * @param transaction a persistency transaction
   * @return security descriptor
   * @throws PersistencyException in case of a persistency failure
   */
  public ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns true if this security context is the security context of the system among
   * environments.
   * 
   * @return true if this is a system security context
   * @throws PersistencyException in case of a persistency failure
   */
  public boolean isSystem() throws PersistencyException;
  
  /**
   * Checks if an environment with a given name exists
   * 
   * @param environmentName the name of the environment to look up
   * @return true if such an environment exists
   * @throws PersistencyException in case of a persistency failure
   */
  public boolean existEnvironment(String environmentName) throws PersistencyException;

}
