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
 * Manages the security model for users, permissions, sessions etc.
 * 
 */
@ImplementedBy(ch.veltavan.ivy.security.internal.SecurityManager.class)
public interface ISecurityManager extends IManager
{
  /**
   * @return provides access to all available security context
   */
  ISecurityContextRepository securityContexts();
  
  /**
   * @return provides access to all available security systems
   */
  ISecuritySystemRepository securitySystems();
  
  List<ISecurityDescriptorType> getSecurityDescriptorTypes();
  
  ISecurityDescriptorType findSecurityDescriptorType(String name);

  /**
   * The descriptor is created inside the caller's transaction. findSecurityDescriptor later looks
   * it up by the long id from ISecurityDescriptor.getId.
   */
  ISecurityDescriptor createSecurityDescriptor(IPersistentTransaction tx, ISecurityDescriptorType type);
  
  ISecurityDescriptor findSecurityDescriptor(IPersistentTransaction tx, long id);

  int getNextSessionIdentifier();

  void addSessionExtension(ISessionExtension sessionExtension);

  void removeSessionExtension(ISessionExtension sessionExtension);

  ISecurityMemberRepository securityMembers();
  
  /**
   * The filter is built over columnName. includeSubstitutedMembers decides whether members reached
   * through active substitutions also match; see IUserToken.SubstituteInclusion.
   */
  BooleanExpression createUserFilter(IUserToken user, ColumnName columnName, IUserToken.SubstituteInclusion includeSubstitutedMembers);

  /**
   * Unlike createUserFilter, this takes no SubstituteInclusion argument.
   */
  BooleanExpression createRoleFilter(IUserToken user, ColumnName columnName);
  
  ISecurityMember findSecurityMember(String memberName);
  
  IUser findUser(String name);
  
  IRole findRole(String name);
  
  Class<? extends IPersistentObject> getRoleDataClass();
  
  Class<? extends IPersistentObject> getUserDataClass();
  
  ISecurityDescriptor getSystemSecurityDescriptor();
  
  /** 
   * @param callable for further processing with system access rights.
   */
  @Deprecated(since = "11.1", forRemoval = true)
  <T> T executeAsSystem(Callable<T> callable) throws Exception;
  
  /** 
   * @param callable for further processing with system access rights.
   */
  @Deprecated(since = "11.1", forRemoval = true)
  <T> T executeAsSystem2(Callable<T> callable);
  
  ISession getCurrentSession();

  /**
   * Pair every push with a popCurrentSession, for example in a finally block, so the previously
   * current session becomes current again.
   */
  void pushCurrentSession(ISession session);
  
  void popCurrentSession();
  
  ISession getCurrentExecutionContext();
  
  boolean isExecutingAsSystem();
 
  /**
   * @return Number of users
   */
  @Deprecated(since = "8.0", forRemoval = true)
  long countUsers();
  
  /**
   * @return Number of users
   */
  long getUsersCount();

  /**
   * @return Number of licensed users
   */
  long countLicensedUsers();

  /**
   * @return The number of licensed sessions
   */
  int getLicensedSessions();

  /**
   * @return the list of all active sessions
   */
  List<ISession> getSessions();
  
  /**
   * @return The number of sessions
   */
  long getSessionCount();

  void sessionManagementReadyForClusterRequests();

  /**
   * Registers the specified {@link IHttpToSecuritySessionMapper} as the one that
   * should be used to map http sessions to security sessions. 
   * @param sessionMapper
   */
  void setHttpToSecuritySessionMapper(IHttpToSecuritySessionMapper sessionMapper);
  
  IUserQueryExecutor getUserQueryExecutor();
  
  /** @return the global (injectable) manager */
  static ISecurityManager instance()
  {
    // Looked up from the global injector on each call. Without an explicit binding, Guice falls
    // back to the @ImplementedBy class on this interface.
    return DiCore.getGlobalInjector().getInstance(ISecurityManager.class);
  }
  
  
  @Deprecated(since = "9.4", forRemoval = true)
  default ISecurityContext getSecurityContext(String name)
  {
    // Kept only as a forwarder to securityContexts(); new code should call that repository
    // directly.
    return securityContexts().get(name);
  }

  @Deprecated(since = "9.4", forRemoval = true)
  default List<ISecurityContext> getSecurityContexts()
  {
    // The result includes the system context, because this delegates to allWithSystem().
    return securityContexts().allWithSystem();
  }
}
