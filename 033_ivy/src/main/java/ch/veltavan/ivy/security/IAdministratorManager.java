package ch.veltavan.ivy.security;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.List;

/**
 * The administrator management interface of a {@link ch.veltavan.ivy.security.IInternalSecuritySystem internal security system}.
 */
public interface IAdministratorManager
{

  /**
   * Returns the list of {@link ch.veltavan.ivy.security.Administrator administrators} of the application.
   * 
   * @throws PersistencyException in case of a persistency failure
   * @return the list of {@link ch.veltavan.ivy.security.Administrator administrators} of the application.
   */
  public List<Administrator> getAdministrators() throws PersistencyException;

  /**
   * Deletes the passed {@link ch.veltavan.ivy.security.Administrator}.
   * An administrator cannot delete himself, because only administrators can delete an administrator.
   * And an administrator cannot delete the last administrator of the application.
   * <p>
   * Be aware, that an administrator needs not to be a {@link ch.veltavan.ivy.security.IUser} of the
   * {@link ch.veltavan.ivy.security.IExternalSecuritySystem external security system}. Any
   * user in a security system has always application roles therefore an
   * administrator could have more permissions, i.e. can work in a business
   * process, if he would be a user!
   * @param administrator an administrator
   * @throws PersistencyException in case of a persistency failure
   */
  public void deleteAdministrator(Administrator administrator) throws PersistencyException;

  /**
   * Saves the data of the passed {@link ch.veltavan.ivy.security.Administrator}.
   * @param administrator an administrator
   * @throws PersistencyException in case of a persistency failure
   */
  public void saveAdministrator(Administrator administrator) throws PersistencyException;

  /**
   * Returns the value of the passed property name in the passed group. Are we are not allowed to modify the passed property in the passed group this value must help the user to enter a correct value. A correct value may consists of: <ul> <li> Reference to external property as
   * ${{EnvironmentVariableName}}<br> Valid for: Absolute system path (for example "C:\test1\test2")</li> <li> Relative system path ("bin/salesorderX") form process modelers point of view (relative to Data directory). This path will be used for login purpose.<br> Valid for: system path
   * (for example "C:\test1\test2")</li> <li> Java computer or process variable reference (the process variable has to be first defined as public). This references has pattern $[name]. A calculation of a formula represented with '$[formula]' is not valid.<br> Valid for: Java computer
   * or process variable reference </li> <p> #date#:format pattern:timezone.<br> Valid for: #date# now<br> A correct value may consists of a valid formula or value of a process variable at design time. Set the dollar sign to fix variable.<br> Valid for: all</p> </ul>
   * @param group a group
   * @param name a name
   * @return the property value
   * @throws PersistencyException in case of a persistency failure
   */
  public String getConfigurationPropertyValue(int group, String name) throws PersistencyException;

  /**
   * Allows to set several group or module specific element or global application parameters.
   * @param group a group
   * @param name a name
   * @param value the configuration property value
   * @throws PersistencyException in case of a persistency failure
   */
  public void setConfigurationPropertyValue(int group, String name, String value) throws PersistencyException;

  /**
   * Starts this administrator manager.
   * @throws Exception in case of a failure
   */
  public void start() throws Exception;

  /**
   * Stops this administrator manager.
   * @throws Exception in case of a failure
   */
  public void stop() throws Exception;

  /**
   * Removes the specified cluster node.<br>
   * (This clears the data source on the node!)<br>
   * <b>You must stop the node before removing it,
   * otherwise will lead to inconsistencies in the database!</b>
   * @param identifier cluster-node-identifier (PK in table)
   * @throws PersistencyException in case of a persistency failure
   */
  public void deleteClusterNode(Long identifier) throws PersistencyException;

  /**
   * Creates a new cluster-node with the specified attributes. 
   * @param hostname hostname
   * @param localID local-identifier (this can be used for routing)
   * @param ipAddress ip-address
   * @param ipPort ip-port number
   * @throws PersistencyException in case of a persistency failure
   */
  public void createClusterNode(String hostname, int localID, String ipAddress, int ipPort) throws PersistencyException;

  /**
   * Returns list of all cluster node identifiers (PKs in cluster-node table)
   * @return the list of identifiers of the cluster nodes (cluster-node-identifier)
   * @throws PersistencyException in case of a persistency failure
   */
  public List<Long> getClusterNodeIdentifiers() throws PersistencyException;

  /**
   * Gets the hostname for the specified cluster node
   * @param identifier cluster node identifier (the PK in the table)
   * @return the hostname of the cluster node
   * @throws PersistencyException in case of a persistency failure
   */
  public String getClusterNodeHostName(Long identifier) throws PersistencyException;

  /**
   * Gets the local-ID for the specified cluster node
   * @param identifier cluster node identifier (the PK in the table)
   * @return the local-ID for the specified cluster node
   * @throws PersistencyException in case of a persistency failure
   */
  public int getClusterNodeLocalIdentifier(Long identifier) throws PersistencyException;

  /**
   * Gets the IP-address for the specified cluster node
   * @param identifier cluster node identifier (the PK in the table)
   * @return the IP-address for the specified cluster node
   * @throws PersistencyException in case of a persistency failure
   */
  public String getClusterNodeIpAddress(Long identifier) throws PersistencyException;

  /**
   * Gets the IP-port number for the specified cluster node
   * @param identifier cluster node identifier (the PK in the table)
   * @return the IP-port number for the specified cluster node
   * @throws PersistencyException in case of a persistency failure
   */
  public int getClusterNodeIpPort(Long identifier) throws PersistencyException;
}
