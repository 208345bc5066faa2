package ch.veltavan.ivy.security;

import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.security.Password;

import java.util.List;
import java.util.Locale;

/**
 * A internal security system.
 * An internal security system contains {@link ch.veltavan.ivy.persistence.IPersistentObject persistent} and transient data.
 * You {@link ch.veltavan.ivy.persistence.IPersistentTransaction lock the persitency} to read persitent data.
 * You can receive any {@link ch.veltavan.ivy.security.IRole role} or {@link ch.veltavan.ivy.security.IUser user} from the external security system by their name.
 * If additional values with a same name exists, more than one role with a same name can be returned.
 * On the other hand, {@link ch.veltavan.ivy.security.IUser users} must always be unique and can be cloned to the internal security system from the external security system.
 * The {@link ch.veltavan.ivy.security.IUser users} and {@link ch.veltavan.ivy.security.IRole roles} can be arranged hierarchical by
 * {@link ch.veltavan.ivy.security.IRoleGroup roles groups}.
 */
public interface IInternalSecuritySystem
{

  /**
   * Returns the list with {@link ch.veltavan.ivy.security.IRole roles} in this internal security system.
   * 
   * @param transaction a persistency transaction
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   * @return list of {@link ch.veltavan.ivy.security.IRole roles}
   */
  public List<IRole> getInternalRoles(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns the top level {@link ch.veltavan.ivy.security.IRole role} of this internal security system.
   * 
   * @param transaction a persistency transaction
   * @throws PersistencyException in case of a persistency failure
   * @return the top level {@link ch.veltavan.ivy.security.IRole role} of this internal security system.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IRole getInternalTopLevelRole(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns the role with the passed name or null if there is no role with this name in this internal security system.
   * Only in very seldom cases in should not possible to find more than one role with the same name.
   * When additional value with a same name exists, more than one role with the same name is possible.
   * 
   * @param transaction a persistency transaction
   * @param name name of the role
   * @throws PersistencyException in case of a persistency failure
   * @return role with the passed name or null.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IRole findInternalRole(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Finds a {@link IRole role} with a given <code>id</code>
   * 
   * @param transaction a persistency controller
   * @param id the identifier of the searched <code>IRole</code>
   * @return the <code>IRole</code> with the passed <code>id</code> or <code>null</code> if not found
   * @throws PersistencyException in case of a persistency failure
   */
  public IRole findInternalRole(IPersistentTransaction transaction, long id) throws PersistencyException;

  /**
   * Returns the {@link ch.veltavan.ivy.security.IRole roles} with the passed name or an empty list if nothing found.
   * More than one roles can have the same name.
   * 
   * @param transaction a persistency controller
   * @param name the name of the {@link ch.veltavan.ivy.security.IRole role}
   * @return the list with {@link ch.veltavan.ivy.security.IRole roles} with the passed name
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public List<IRole> findInternalRoles(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Creates a new user with the passed name and full name in this internal security system.
   * 
   * @param transaction a persistency transaction
   * @param name the name of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param fullName the full name of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param eMailAddress the e-Mail address of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param locale the {@link java.util.Locale locale} of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param pwdHash the password hash for the new {@link ch.veltavan.ivy.security.IUser user}
   * @param eMailNotificationSettings flag, if the user want to be notified by e-Mail
   * @param namingAndDirectoryReferenceName reference to configuration in naming and directory halfdome.cfg (LDAP configuration, etc.). Parameter can be null, if the external security system doesn't support this feature.
   * @return a new {@link ch.veltavan.ivy.security.IUser user} with the passed name in this external security system.
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IUser createInternalUser(IPersistentTransaction transaction,
                                  String name,
                                  String fullName,
                                  String eMailAddress,
                                  Locale locale,
                                  String pwdHash,
                                  IUserEMailNotificationSettings eMailNotificationSettings, 
                                  String namingAndDirectoryReferenceName)
      throws PersistencyException;

  /**
   * Deletes the passed user.
   * 
   * @param transaction a persistency transaction
   * @param userName the name of the user
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public void deleteInternalUser(IPersistentTransaction transaction,
                                 String userName)
      throws PersistencyException;
  
  /**
   * Returns the {@link ch.veltavan.ivy.security.IUser user}
   * with the passed name, or null if not found.
   * 
   * @param transaction a persistency controller
   * @param name the name of the {@link ch.veltavan.ivy.security.IUser user}
   * @throws PersistencyException in case of a persistency failure
   * @return the {@link ch.veltavan.ivy.security.IUser user}
   * with the passed name, or null if not found.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IUser findInternalUser(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Finds a {@link IUser user} with a given <code>id</code>
   * 
   * @param transaction a persistency transaction
   * @param id the identifier of the searched <code>IUser</code>
   * @return the <code>IUser</code> with the <code>id</code> or <code>null</code> if not found
   * @throws PersistencyException in case of a persistency failure
   */
  public IUser findInternalUser(IPersistentTransaction transaction, long id) throws PersistencyException;

  /**
   * Returns a list of all users of this internal security system.
   * 
   * @param transaction a persistency transaction
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   * @return list of {@link ch.veltavan.ivy.security.IUser user}
   */
  public List<IUser> getInternalUsers(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns a list of all users of this internal security system with the passed name.
   * Attention: Only the passed string at the beginning will be found! No patterns.
   * 
   * @param transaction a persistency transaction
   * @param name name (can be the beginning)
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   * @return list of {@link ch.veltavan.ivy.security.IUser user}
   */
  public List<IUser> findInternalUsers(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Authenticates the passed user name and password.
   * 
   * @param transaction a persistency transaction
   * @param nameOfUser the name of the user
   * @param password the password of the user
   * @throws PersistencyException in case of a persistency failure
   * @throws AuthenticationException in case that the authentication failed.
   * @return the authenticated user, if authentication was successfull
   */
  public IUser authenticateInternalUser(IPersistentTransaction transaction, String nameOfUser, Password password) throws PersistencyException, AuthenticationException;

  /**
   * Returns the value of the passed property name. Are we are not allowed to modify the passed property this value must help the user to enter a correct value. A correct value may consists of
   * 
   * <ul>
   * <li>Reference to external property as ${{EnvironmentVariableName}}
   * <br>Valid for: Absolute system path (for example "C:/test1/test2")</li>
   * <li>Relative system path ("bin/salesorderX") form process modelers point of view (relative to Data directory). This path will be used for login purpose.
   * <br>Valid for: system path (for example "C:/test1/test2")</li>
   * <li>Java computer or process variable reference (the process variable has to be first defined as public). This references has pattern $[name]. A calculation of a formula represented with '$[formula]' is not valid. 
   * <br>Valid for: Java computer or process variable reference</li>
   * <li><p>#date#:format pattern:timezone.
   * <br>Valid for: #date# now
   * <br>A correct value may consists of a valid formula or value of a process variable at design time. Set the dollar sign to fix variable.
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
   * @param value the property value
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
   * @return naming and directory configuration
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
   * @param namingAndDirectoryConfiguration naming and directory configuration
   * @throws PersistencyException in case of a persistency failure
   */
  public void setNamingAndDirectoryConfiguration(IPersistentTransaction transaction, String namingAndDirectoryReferenceName, JndiConfig namingAndDirectoryConfiguration) throws PersistencyException;

  /**
   * Executes a new transaction immediately.
   * 
   * @param <E> The return type of the transaction
   * @param executable an interface that implements the executable for the transaction
   * @return the result of the execution
   * @throws PersistencyException in case of a persistency failure
   * @see #executeWithoutResult(ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult)
   */
  public <E> E execute(ITransactionExecutable<E> executable) throws PersistencyException;

  /**
   * Executes a new transaction immediately.
   * In case of a persistency failure, this method intercepts the
   * <code>PersistencyException</code>, logs it as a severe error and rethrows it as a
   * <code>PersistencyRuntimeException</code>.
   * 
   * @param executable an interface that implements the executable for the transaction
   * @see #execute(ch.veltavan.ivy.persistence.ITransactionExecutable)
   */
  public void executeWithoutResult(ITransactionExecutableWithoutResult executable);
  
  /**
   * Returns the job manager this internal security system belongs to.
   * 
   * @return the job manager this internal security system belongs to.
   */
  public IJobManager getJobManager();
  
  /**
   * Adds a listener to this internal security system. This listener will start to
   * receive the configuration change notification with the execute of this method.
   * 
   * @param listener the listener to add
   */
  public void addSecurityConfigurationListener(ISecurityConfigurationListener listener);
  
  /**
   * Removes a listener from this internal security system. This listener will stop to
   * receive the configuration change notification with the execute of this method.
   * 
   * @param listener the listener to remove
   */
  public void removeSecurityConfigurationListener(ISecurityConfigurationListener listener);

  /**
   * Returns the session of the logged in user. To get the logged in user out of the session, use
   * {@link ISessionDataProvider#getSessionUser getSessionUser()}. Only use your session if you
   * logged in it previously, otherwise you get the current session for the internal logged in user.
   * 
   * @return the session in this JEE container or thread.
   */
  public ISession getCurrentSession();
  
  /**
   * Returns true if current cluster-node is master (false if not)<br>
   * If current cluster-node is master you can start internal services like process-element-pool or email-service...
   * @return true if current cluster-node is master (false if not)
   * @throws PersistencyException in case of a persistency failure
  */
  public boolean isMasterClusterNode() throws PersistencyException;
  
}
