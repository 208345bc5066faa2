package ch.veltavan.ivy.security;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.synch.ISynchronizableSecuritySystem;
import ch.veltavan.ivy.system.IConfigurationPropertyProvider;
import ch.veltavan.security.Password;

import java.util.List;
import java.util.Locale;

/**
 * A external security system.
 * An external security system contains {@link ch.veltavan.ivy.persistence.IPersistentObject persistent} and
 * transient data. You {@link ch.veltavan.ivy.persistence.IPersistentTransaction lock the persitency} to read persitent data.
 * You can receive any {@link ch.veltavan.ivy.security.IRole role} or {@link ch.veltavan.ivy.security.IUser user} from the external security system by their name.
 * If additional {@link ch.veltavan.ivy.model.value.Value Values} with a same name exists,
 * more than one role with a same name can be returned.
 * On the other hand, {@link ch.veltavan.ivy.security.IUser users} must always be unique and can be cloned to the internal security system from the external security system.
 * The {@link ch.veltavan.ivy.security.IUser IUsers} and {@link ch.veltavan.ivy.security.IRole IRoles} can be arranged hierarchical by {@link ch.veltavan.ivy.security.IRoleGroup IRoleGroups}.
 */
public interface IExternalSecuritySystem extends IConfigurationPropertyProvider, ISynchronizableSecuritySystem
{

  /**
   * Returns all {@link ch.veltavan.ivy.security.IRole roles} of this external security system.
   * 
   * @param transaction a persistency transaction
   * @throws PersistencyException in case of a persistency failure
   * @return the list with the {@link ch.veltavan.ivy.security.IRole roles} of this external security system.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public List<IRole> getRoles(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns the top level {@link ch.veltavan.ivy.security.IRole role} of this external security system.
   * If this system is a hierarchical system.
   * 
   * @param transaction a persistency transaction
   * @throws PersistencyException in case of a persistency failure
   * @return the top level {@link ch.veltavan.ivy.security.IRole role} of this external security system. If this external security system is a hierarchical system.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IRole getTopLevelRole(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns the {@link ch.veltavan.ivy.security.IRole role} with the passed name or null if could not found.
   * If additional {@link ch.veltavan.ivy.model.value.Value Values} with a same name exists,
   * more than one role with a same name can be returned.
   * 
   * @param transaction a persistency controller
   * @param name the name of the role, for wich you want to search
   * @throws PersistencyException in case of a persistency failure
   * @return the {@link ch.veltavan.ivy.security.IRole role} with the passed name or null if could not found.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IRole findRole(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Finds a {@link IRole role} with a given <code>id</code>
   * 
   * @param transaction a persistency controller
   * @param id the identifier of the searched <code>IRole</code>
   * @return the <code>IRole</code> with the passed <code>id</code> or <code>null</code> if not found
   * @throws PersistencyException in case of a persistency failure
   */
  public IRole findRole(IPersistentTransaction transaction, long id) throws PersistencyException;

  /**
   * Creates a new user with the passed name and full name in this external security system.
  
   * @param transaction a persistency transaction
   * @param name the name of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param fullName the full name of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param eMailAddress the e-Mail address of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param locale the {@link java.util.Locale locale} of the new {@link ch.veltavan.ivy.security.IUser user}
   * @param password the password for the new {@link ch.veltavan.ivy.security.IUser user}
   * @param eMailNotificationSettings flag, if the user want to be notified by e-Mail. Parameter can be null, if the external security system doesn't support this feature.
   * @param namingAndDirectoryReferenceName reference to configuration in naming and directory halfdome.cfg (LDAP configuration, etc.). Parameter can be null, if the external security system doesn't support this feature.
   * @return a new {@link ch.veltavan.ivy.security.IUser user} with the passed name in this external security system.
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IUser createUser(IPersistentTransaction transaction,
                          String name,
                          String fullName,
                          String eMailAddress,
                          Locale locale,
                          String password,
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
  public void deleteUser(IPersistentTransaction transaction,
                         String userName)
      throws PersistencyException;
  
  /**
   * Returns the {@link ch.veltavan.ivy.security.IUser user} with the passed name or null if could not found.
   * 
   * @param transaction a persistency transaction
   * @param name the name of the user, for which you want to search
   * @throws PersistencyException in case of a persistency failure
   * @return the {@link ch.veltavan.ivy.security.IUser user} with the passed name or null if could not found.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IUser findUser(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Returns the {@link ch.veltavan.ivy.security.IUser user} with the passed name or null if could not found,
   * but without lookup the {@link ch.veltavan.ivy.security.IInternalSecuritySystem internal security system}.
   * This can be usefull if you only want to clone the user to the {@link ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion application}
   * and you know there can not be an {@link ch.veltavan.ivy.security.IUser user} with a same name in the internal security system.
   * 
   * @param transaction a persistency transaction
   * @param name the name of the user, for which you want to search
   * @return the {@link ch.veltavan.ivy.security.IUser user} with the passed name, or null if not found.
   * @throws PersistencyException in case of a persistency failure
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IUser findUserWithoutLookup(IPersistentTransaction transaction, String name) throws PersistencyException;

  /**
   * Returns the {@link ch.veltavan.ivy.security.IUser user} with the passed id or null if could not found.
   * This Method can be use in context with {@link ch.veltavan.ivy.security.IRichDialogUserContext} which use the user id. 
   * 
   * @param transaction a persistency transaction
   * @param id the id of the user, for which you want to search
   * @throws PersistencyException in case of a persistency failure
   * @return the {@link ch.veltavan.ivy.security.IUser user} with the passed id or null if could not found.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public IUser findUser(IPersistentTransaction transaction, long id) throws PersistencyException;

  /**
   * Returns a list of all users of this external security system.
   * 
   * @param transaction a persistency transaction
   * @throws PersistencyException in case of a persistency failure
   * @return a list of all users of this external security system.
   * @see ch.veltavan.ivy.persistence.IPersistentTransactionController
   */
  public List<IUser> getUsers(IPersistentTransaction transaction) throws PersistencyException;

  /**
   * Returns the external security system provider of this external security system.
   * 
   * @return the external security system provider of this external security system.
   */
  public IExternalSecuritySystemProvider getExternalSecuritySystemProvider();

  /**
   * Starts this external security system.
   * Users and roles must no longer offer your old data except subsequent calls to the corresponding methods
   * of this external security system to receive users and roles.
   * 
   * @param transaction a persistency transaction
   * @throws Exception in case of a failure
   */
  public void start(IPersistentTransaction transaction) throws Exception;

  /**
   * Stops this external security system.
   * 
   * @param transaction a persistency transaction. You must only save your data.
   */
  public void stop(IPersistentTransaction transaction);

  /**
   * Authenticates the passed user name and password.
   * 
   * @param transaction a persistency transaction
   * @param name the name of the user
   * @param password the password of the user
   * @throws AuthenticationException in case of a authentication failure
   * @throws PersistencyException in case of a persistency failure
   * @return the {@link IUser} which was successfully authenticated
   */
  public IUser authenticateUser(IPersistentTransaction transaction, String name, Password password) throws PersistencyException, AuthenticationException;

}
