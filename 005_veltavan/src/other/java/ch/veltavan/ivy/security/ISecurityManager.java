package ch.veltavan.ivy.security;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.ivy.security.system.ISecuritySystemRepository;
import ch.veltavan.logicalexpression.BooleanExpression;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Guice uses this internal implementation when no explicit binding exists; an explicit binding in
 * a module overrides it.
 */
@ImplementedBy(ch.veltavan.ivy.security.internal.SecurityManager.class)
public interface ISecurityManager extends IManager
{
  /**
   * Entry point for security contexts. The deprecated getSecurityContext and getSecurityContexts
   * defaults below only delegate to this repository.
   */
  ISecurityContextRepository securityContexts();

  ISecuritySystemRepository securitySystems();

  /**
   * Gets all security descriptor types which have been registered with this
   * security manager.
   * The security descriptor types describe all objects in the engine for
   * which a security descriptor can be created.
   *
   * @return List of all security descriptor types.
   */
  List<ISecurityDescriptorType> getSecurityDescriptorTypes();

  /**
   * Finds a security descriptor type which has been registered with this
   * security manager by its name (@see {@link ISecurityDescriptorType#getName()}.
   *
   * @param name Name of the security descriptor type
   * @return The security descriptor type for the specified name or <code>null</code>
   */
  ISecurityDescriptorType findSecurityDescriptorType(String name);

  /**
   * @param securityDescriptorType The type of the security descriptor which should be created.
   * @return The created security descriptor.
   */
  ISecurityDescriptor createSecurityDescriptor(IPersistentTransaction transaction, ISecurityDescriptorType securityDescriptorType);

  /**
   * Find a persisted security descriptor for a given id.
   * 
   * @param securityDescriptorId the id of the security descriptor to be found (in general the primary key identifier)
   * @return the security descriptor or <code>null</code> if it does not exist.
   */
  ISecurityDescriptor findSecurityDescriptor(IPersistentTransaction transaction, long securityDescriptorId);

  /**
   * @return The next free session identifier.
   */
  int getNextSessionIdentifier();

  /**
   * Add a new session extension
   */
  void addSessionExtension(ISessionExtension sessionExtension);

  /**
   * Counterpart to addSessionExtension. Pass the extension that was registered.
   */
  void removeSessionExtension(ISessionExtension sessionExtension);


  /**
   * @return The {@link ISecurityMemberRepository}
   */
  ISecurityMemberRepository securityMembers();

  /**
   * Create a user filter that can be used as a WHERE clause to show some user
   * data to the given user.
   * 
   * @param userToken which user gets the filter
   * @param userColumnName the column name of the table
   * @param inclusion When should the up substitution be included?
   * @return the filter expression
   */
  BooleanExpression createUserFilter(IUserToken userToken, ColumnName userColumnName, IUserToken.SubstituteInclusion inclusion);

  /**
   * Create a role filter that can be used as a WHERE clause to check if the
   * given user has the role in the given column.
   */
  BooleanExpression createRoleFilter(IUserToken userToken, ColumnName roleToCheck);

  /**
   * @param name of the security member to find
   * @return An {@link ISecurityMember} by its {@link ISecurityMember#getName()} or <code>null</code>
   */
  ISecurityMember findSecurityMember(String name);

  /**
   * @param name A name representing a {@link IUser}
   * @return The {@link IUser} representing the name or <code>null</code>.
   */
  IUser findUser(String name);

  /**
   * @param name the name for a {@link IRole}
   * @return The {@link IRole} with a role name equal to the parameter.
   */
  IRole findRole(String name);

  /**
   * @return the class that has to be used for creation of a role data object
   */
  Class<? extends IPersistentObject> getRoleDataClass();

  /**
   * @return the class that has to be used for creation of a user data object
   */
  Class<? extends IPersistentObject> getUserDataClass();

  /**
   * @return The system {@link ISecurityDescriptor}
   */
  ISecurityDescriptor getSystemSecurityDescriptor();

  /**
   * Execute a certain logic as system user.
   * 
   * @param <T> return type of the given callable
   * @param callable the logic to execute
   * @return the result of the executed logic
   * @throws Exception during logic execution
   * 
   * @deprecated since 11.1
   */
  @Deprecated(forRemoval = true, since = "11.1")
  <T> T executeAsSystem(Callable<T> callable) throws Exception;
  
  /**
   * @see #executeAsSystem(Callable)
   */
  @Deprecated(forRemoval = true, since = "11.1")
  <T> T executeAsSystem2(Callable<T> callable);

  /**
   * @return The current session of this thread.
   */
  ISession getCurrentSession();

  /**
   * Temporarily sets the current session for this thread.
   * 
   * @param session the current session of this thread
   */
  void pushCurrentSession(ISession session);

  /**
   * Removes the current session for this thread.
   */
  void popCurrentSession();


  /**
   * @return The session of the current execution context.
   */
  ISession getCurrentExecutionContext();

  /**
   * Check if the current logic is executed with system user permissions.
   * 
   * @return <code>true</code> if the current logic is executed with system user permissions, <code>false</code> otherwise
   */
  boolean isExecutingAsSystem();

  /**
   * Deprecated for removal. New callers should not depend on it; getUsersCount() is the documented
   * count of known users.
   */
  @Deprecated(since = "8.0", forRemoval = true)
  long countUsers();

  /**
   * @return Number of {@link IUser} known by the security manager
   */
  long getUsersCount();

  /**
   * @return Number of licensed users
   */
  long countLicensedUsers();

  /**
   * @return Number of licensed sessions
   */
  int getLicensedSessions();

  /**
   * Gets the list of open sessions in the running instance.
   * @return The list of sessions
   */
  List<ISession> getSessions();

  /**
   * Counts the open sessions in the running instance.
   * @return the number of sessions in the running instance
   */
  public long getSessionCount();

  /**
   * Call back from cluster session management system.
   */
  void sessionManagementReadyForClusterRequests();

  /**
   * Must be called before http session based authentication is performed.
   */
  void setHttpToSecuritySessionMapper(IHttpToSecuritySessionMapper extension);

  /**
   * Executor for user queries. No further contract is given here, so callers must not assume
   * caching or thread binding.
   */
  IUserQueryExecutor getUserQueryExecutor();

  /**
   * Each call asks the global injector. Whether repeated calls return the same instance depends on
   * the scope of the binding, so do not rely on identity between calls.
   */
  public static ISecurityManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(ISecurityManager.class);
  }

  /**
   * Return the security context with the given name
   *
   * @param securityContextName name of the security context
   * @return ISecurityContext
   *
   * @deprecated use {@code securityContexts().get(name)}
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default ISecurityContext getSecurityContext(String securityContextName)
  {
    // Behaves exactly as securityContexts().get(name). Null and unknown names are handled by that
    // repository.
    return securityContexts().get(securityContextName);
  }

  /**
   * List of all security contexts in this system, including the system context.
   *
   * @return all security contexts in the system
   *
   * @deprecated use {@code securityContexts().allWithSystem()}
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default List<ISecurityContext> getSecurityContexts()
  {
    // Includes the system context. Code that needs only the regular contexts must filter it out.
    return securityContexts().allWithSystem();
  }

}
