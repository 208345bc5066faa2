/*
 * Wraps one security system and exposes its users, roles, sessions and members through four
 * repositories that are built in the constructor and each handed this instance. Most of the older
 * ISecurityContext methods log a deprecation notice naming the replacement and then delegate to
 * those repositories. Permission checks and session lookups ask the SecurityManager for the
 * current session and ignore any session that belongs to a different context. Identity provider,
 * configuration and synchronization calls go through a SecuritySystemHolder. start seeds the data
 * a non-system context needs, stop shuts the holder down, and equality and hash codes follow the
 * security system's name.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.deprecation.restricted.DeprecationLogger;
import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.ClusterSessionsSnapshot;
import ch.veltavan.ivy.security.EMailNotificationKind;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserEMailNotificationSettings;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;
import ch.veltavan.ivy.security.internal.securitymember.MemberRepository;
import ch.veltavan.ivy.security.internal.session.SessionRepository;
import ch.veltavan.ivy.security.internal.system.SecuritySystem;
import ch.veltavan.ivy.security.internal.system.SecuritySystemHolder;
import ch.veltavan.ivy.security.internal.system.SynchJob;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;
import ch.veltavan.ivy.security.internal.system.synch.SingleUserSynchronizer;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.MapperContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.synch.UserSynchResult;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("deprecation")
public class SecurityContext implements ISecurityContextInternal, IAuthorisable
{
  private final SecuritySystem securitySystem;
  private final SecurityManager securityManager;
  /**
   * The repositories are created once and never replaced, so every caller of users(), roles(),
   * sessions() or members() shares the same instance tied to this context.
   */
  private final UserRepository users;
  private final RoleRepository roles;
  private final SessionRepository sessions;
  private final MemberRepository members;
  private final SecuritySystemHolder securitySystemHolder;

  protected SecurityContext(SecurityManager securityManager, SecuritySystem securitySystem)
  {
    // The two injected fields are set before any repository is built, because each repository
    // constructor receives this; the holder is assigned last.
    this.securityManager = securityManager;
    this.securitySystem = securitySystem;
    users = new UserRepository(securityManager, this);
    roles = new RoleRepository(this);
    sessions = new SessionRepository(securityManager, this);
    members = new MemberRepository(this);
    securitySystemHolder = new SecuritySystemHolder(this);
  }

  @Override
  public ConfigKey configPrefix()
  {
    // The key prefix is read from the holder's current configuration on every call rather than
    // being cached here.
    return securitySystemHolder.config().prefix();
  }

  @Override
  public SecuritySystemConfig config()
  {
    return securitySystemHolder.config();
  }

  @Override
  public List<IRole> getRoles()
  {
    // Each deprecated wrapper writes its deprecation notice on every call before delegating, so
    // frequent callers produce a log entry per call.
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getRoles()")
            .insteadUseMethod("roles().all()");
    return roles().all();
  }

  @Override
  public List<IRole> getActiveRoles()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getActiveRoles()")
            .insteadUseMethod("roles().active()");
    return roles().active();
  }

  @Override
  public IRole getTopLevelRole()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getTopLevelRole()")
            .insteadUseMethod("roles().topLevel()");
    return roles.topLevel();
  }

  @Override
  public IRole findRole(String roleName)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "findRole(String)")
            .insteadUseMethod("roles().find(String)");
    return roles.find(roleName);
  }

  /**
   * @deprecated Use {@code users().create(NewUser)} instead
   */
  @Override
  @Deprecated
  public IUser createUser(String userName, String fullUserName, String password, Locale eMailLanguage,
          String eMailAddress, EnumSet<EMailNotificationKind> eMailNotificationKind,
          String externalSecuritySystemName)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "createUser(String, String, String, Locale, String, EnumSet, String)")
            .insteadUseMethod("users().create(NewUser)");
    // NewUserFactory turns the loose parameters into a NewUser, so creation takes the same path as
    // the replacement users().create(NewUser).
    var newUser = NewUserFactory.create(userName, fullUserName, password, eMailLanguage, eMailAddress, eMailNotificationKind, externalSecuritySystemName);
    return users().create(newUser);
  }

  @Override
  public IUser createUser(String userName, String fullUserName, String password, Locale eMailLanguage,
          String eMailAddress, String externalSecuritySystemName)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "createUser(String, String, String, Locale, String, String)")
            .insteadUseMethod("users().create(NewUser)");
    var newUser = NewUserFactory.create(userName, fullUserName, password, eMailLanguage, eMailAddress, externalSecuritySystemName);
    return users().create(newUser);
  }

  @Override
  public IUser createUser(String userName, String fullUserName, String password, Locale eMailLanguage,
          String eMailAddress, IUserEMailNotificationSettings notificationSettings,
          String externalSecuritySystemName)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "createUser(String, String, String, Locale, String, IUserEMailNotificationSettings, String)")
            .insteadUseMethod("users().create(NewUser)");
    var newUser = NewUserFactory.create(userName, fullUserName, password, eMailLanguage, eMailAddress, notificationSettings, externalSecuritySystemName);
    return users().create(newUser);
  }

  @Override
  public void deleteUser(String userName)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "deleteUser(String)")
            .insteadUseMethod("users().delete(String)");
    users().delete(userName);
  }

  @Override
  public IUser findUser(String userName)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "findUser(String)")
            .insteadUseMethod("users().findWithExternalLookup(String)");
    // This overload uses findWithExternalLookup, while findUserWithoutLookup below calls the plain
    // users().find(String).
    return users().findWithExternalLookup(userName);
  }

  @Override
  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  public IUser findUserWithoutLookup(String userName)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "findUserWithoutLookup(String)")
            .insteadUseMethod("users().find(String)");
    return users().find(userName);
  }

  @Override
  public ISession createSession(int sessionIdentifier)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "createSession(int)")
            .insteadUseMethod("sessions().create(int)");
    return sessions.create(sessionIdentifier);
  }

  @Override
  public ISession findSession(int sessionIdentifier)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "findSession(int)")
            .insteadUseMethod("sessions().find(int)");
    return sessions.find(sessionIdentifier);
  }

  @Override
  public void destroySession(int sessionIdentifier)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "destroySession(int)")
            .insteadUseMethod("sessions().destroy(int)");
    // The string "API" is passed as the reason for destroying the session; createSession() passes
    // the same label.
    sessions.destroy(sessionIdentifier, "API");
  }

  @Override
  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  public List<IUser> getUsers()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getUsers()")
            .insteadUseMethod("users().paged()");
    // users.all runs inside a transaction opened by execute, and that call is wrapped in an
    // anonymous Secure subclass bound to this context, the same pattern triggerSynchronization
    // uses.
    return new Secure(this)
    {
    }.exec(() -> execute(transaction -> users.all(transaction)));
  }

  @Override
  public List<ISession> getSessions()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getSessions()")
            .insteadUseMethod("sessions().all()");
    return sessions.all();
  }

  @Override
  public long getSessionCount()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getSessionCount()")
            .insteadUseMethod("sessions().count()");
    return sessions.count();
  }

  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
    // The session handed to the descriptor may be null, either because no session is current or
    // because it belongs to another context; the descriptor decides what a null session is
    // allowed.
    return securityDescriptor.hasPermission(getCurrentExecutionContext(), permission);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
    securityDescriptor.checkPermission(getCurrentExecutionContext(), permission);
  }

  /**
   * Returns null in two cases: the SecurityManager has no current execution context, or that
   * context's security context is not equal to this one. Because equals compares system names, a
   * session from another instance over a system with the same name is still accepted.
   */
  private ISession getCurrentExecutionContext()
  {
    ISession executionContext = securityManager.getCurrentExecutionContext();
    if (executionContext == null)
    {
      return null;
    }
    if (!equals(executionContext.getSecurityContext()))
    {
      // the given execution context is not a session from THIS security context
      return null;
    }
    return executionContext;
  }

  @Override
  public ISession getCurrentSession()
  {
    // Same filtering as getCurrentExecutionContext, but it starts from the SecurityManager's
    // current session instead of its current execution context.
    ISession session = securityManager.getCurrentSession();
    if (session == null)
    {
      return null;
    }
    if (!equals(session.getSecurityContext()))
    {
      // the current session is not a session from THIS security context
      return null;
    }
    return session;
  }

  @Override
  public ISecurityMember findSecurityMember(String securityMemberName)
  {
    return members.find(securityMemberName);
  }

  public void start(IPersistentTransaction transaction)
  {
    // The system context skips the whole setup: no top-level role, no users, no session startup
    // and no default workflow language.
    if (isSystem())
    {
      return;
    }
    // Order matters: the top-level role is ensured first, then the system user is created or
    // found, because sessions.start needs that user. The default workflow language is ensured only
    // after sessions have started.
    roles.ensureTopLevelRoleExistsAndHasAllDefaultPermissions(transaction);
    IUser systemUser = users.createOrFindSystemUser(transaction);
    users.createDeveloperUserIfNeeded(transaction);
    sessions.start(transaction, systemUser);
    LanguageManager.instance().languages(this).ensureDefaultWorkflow();
  }

  void stop()
  {
    // Package-private and limited to stopping the holder; the repositories and sessions are not
    // touched here.
    securitySystemHolder.stop();
  }
  
  @Override
  public boolean isSystem()
  {
    // Compares against the literal "system" with the constant on the left, so a null name yields
    // false instead of throwing.
    return "system".equals(getName());
  }

  @Override
  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  public IUser findUser(long userId)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "findUser(long)")
            .insteadUseMethod("users().find(long)");
    return users().find(userId);
  }

  /**
   * @deprecated use {@link #findUser(long)} instead
   */
  @Deprecated
  @Override
  public IUser findUser(int userId)
  {
    // Unlike findUser(long), this int overload logs no deprecation notice; it widens the id
    // through TableKeyCompatibilityConvertor and calls the repository directly.
    return users().find(TableKeyCompatibilityConvertor.convertToLong(userId));
  }

  @Override
  public IRole findRole(long roleId)
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "findRole(long)")
            .insteadUseMethod("roles().find(long)");
    return roles.find(roleId);
  }

  /**
   * @deprecated Use {@link #findRole(long)} instead
   */
  @Override
  @Deprecated
  public IRole findRole(int roleId)
  {
    // Delegates to findRole(long), so the deprecation notice of that overload is still written
    // once per call.
    return findRole(TableKeyCompatibilityConvertor.convertToLong(roleId));
  }

  /**
   * Gets the id of the first IdentityProvider, or an empty string if none is configured
   * @return first IdentityProvider id or empty string
   */
  @Override
  public String getExternalSecuritySystemName()
  {
    // With a provider whose id is "ldap", this returns "ldap"; with an empty list it returns the
    // empty string.
    var providers = identityProviders();
    if (providers.isEmpty())
    {
      return "";
    }
    return providers.get(0).id();
  }

  @Override
  public List<IdentityProvider> identityProviders()
  {
    // List.of wraps the holder's single provider in an immutable one-element list; List.of throws
    // NullPointerException if that provider is null.
    return List.of(securitySystemHolder.provider());
  }

  @Override
  public long getId()
  {
    return securitySystem.id();
  }

  @Override
  @Deprecated
  public int getIdentifier()
  {
    // Narrows the long id from getId through the compatibility converter for callers that still
    // use int keys.
    return TableKeyCompatibilityConvertor.convertToInt(getId());
  }

  @Override
  public String getName()
  {
    return securitySystem.name();
  }

  public <T> T getAdapter(Class<T> adapter)
  {
    // Adaptation is delegated to the global adapter manager with this context as the object being
    // adapted.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public ISession createSession()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "createSession()")
            .insteadUseMethod("sessions().create()");
    return sessions.create("API");
  }

  @Override
  public ISession getSystemUserSession()
  {
    // Uses sessions().systemUser(), whereas executeAsSystemUser takes its session from
    // systemUserInternal().
    return sessions().systemUser();
  }

  @Override
  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  public IUser getSystemUser()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getSystemUser()")
            .insteadUseMethod("users().system()");
    return users().system();
  }

  public <T> T execute(ITransactionExecutable<T> transactionExecutable)
  {
    // Each call opens a transaction through the user persistency service's executor and returns
    // the executable's result; executeWithoutResult does the same for work that has no result.
    return transaction().executeAndGet(transactionExecutable);
  }

  public void executeWithoutResult(ITransactionExecutableWithoutResult transactionExecutable)
  {
    transaction().execute(transactionExecutable);
  }

  IPermission findPermission(int permissionId)
  {
    // Looks up a permission by its int id in the SecurityManager's permission repository.
    return securityManager.getPermissionRepository().findById(permissionId);
  }

  public ITransactionExecutor transaction()
  {
    return securityManager.getUserPersistencyService().transaction();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityTriggerSynchronization PERMISSION OR OWNS SecurityTriggerSynchronization@SYSTEM PERMISSION")
  public void triggerSynchronization()
  {
    // The holder's triggerSynch runs inside an anonymous Secure subclass, while synchronize()
    // below calls the holder's synch directly without that wrapper.
    new Secure(this)
    {
    }.exec(securitySystemHolder::triggerSynch);
  }

  public void synchronize()
  {
    securitySystemHolder.synch();
  }

  @Override
  public boolean isSynchronizationRunning()
  {
    // A missing synchronization job counts as not running rather than causing an error.
    var job = securitySystemHolder.synchJob();
    if (job == null)
    {
      return false;
    }
    return job.isRunning();
  }

  @Override
  public ISecurityDescriptor securityDescriptor()
  {
    // Opens its own transaction for the lookup; callers that already hold a transaction can use
    // getSecurityDescriptor instead.
    return transaction().executeAndGet(tx -> getSecurityDescriptor(tx));
  }

  @Override
  public ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction transaction)
  {
    return securitySystem.descriptor(transaction);
  }

  public boolean hasPermission(IPersistentTransaction transaction, ISecurityDescriptor securityDescriptor,
          IPermission permission)
  {
    // Casts to the concrete SecurityDescriptor so the check can reuse the caller's transaction;
    // any other ISecurityDescriptor implementation causes a ClassCastException.
    return ((SecurityDescriptor) securityDescriptor).hasPermission(transaction, getCurrentExecutionContext(), permission);
  }

  @Override
  public <T> T executeAs(Callable<T> callable, ISession executionContext) throws Exception
  {
    // The callable runs with the given session as its execution context, and any exception it
    // throws propagates to the caller.
    return new SecurityExecutionContext(executionContext).callInContext(callable);
  }

  @Override
  public <T> T executeAsSystemUser(Callable<T> callable) throws Exception
  {
    // The system user's session comes from the repository's internal accessor and is then used
    // like any other session passed to executeAs.
    ISession systemUserSession = sessions.systemUserInternal();
    return executeAs(callable, systemUserSession);
  }

  public SecurityManager getSecurityManager()
  {
    return securityManager;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Identity is the security system name, which matches hashCode below and the context filtering
    // in getCurrentSession.
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof SecurityContext other)
    {
      return this.securitySystem.name().equals(other.securitySystem.name());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return securitySystem.name().hashCode();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction)
  {
    // The transaction is ignored because this object already is the context.
    return this;
  }

  /**
   * Retrieves the snapshot of the cluster's session
   *
   * @return snapshot of the current cluster's session status.
   */
  @Override
  public ClusterSessionsSnapshot getClusterSessionsSnapshot()
  {
    return sessions.clusterSnapshot();
  }

  @Override
  public ClusterSessionsSnapshot getClusterSessionsSnapshot(long maxAge)
  {
    // maxAge is passed through unchanged; the repository decides how old a snapshot may be before
    // it is refreshed.
    return sessions.clusterSnapshot(maxAge);
  }

  @Override
  public ISession getSessionFor(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
  {
    // getSessionFor and getExistingSessionFor pass true as the MapperContext flag, and
    // findOrCreateSessionViaCookie passes false; the lookup here passes a response so the mapper
    // can create a session.
    MapperContext context = new MapperContext(this, httpRequest, httpResponse, true);
    return securityManager.getHttpToSecuritySessionMapper().findOrCreate(context);
  }

  @Override
  public Optional<ISession> getExistingSessionFor(HttpServletRequest httpRequest)
  {
    // No response is supplied because this lookup only finds an existing session and returns an
    // empty Optional when there is none.
    MapperContext context = new MapperContext(this, httpRequest, null, true);
    return securityManager.getHttpToSecuritySessionMapper().find(context);
  }

  @Override
  public ISession findOrCreateSessionViaCookie(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
  {
    MapperContext context = new MapperContext(this, httpRequest, httpResponse, false);
    return securityManager.getHttpToSecuritySessionMapper().findOrCreateViaCookie(context);
  }

  @Override
  public UserSynchResult synchronizeUser(String userName)
  {
    // The public overload supplies a fixed reason string that the synchronizer receives along with
    // the user name.
    return synchronizeUser(userName, "API call synchronizeUser");
  }

  public UserSynchResult synchronizeUser(String userName, String synchReason)
  {
    SingleUserReader identityReader = securitySystemHolder.provider().singleUserReader();
    // When the provider offers no single-user reader, nothing is synchronized and an empty result
    // is returned.
    if (identityReader == null)
    {
      return UserSynchResult.empty();
    }

    // A new synchronizer is built for each call, logging through Log4jSynchLog and carrying the
    // reason given by the caller.
    SingleUserSynchronizer synchronizer = new SingleUserSynchronizer(this, identityReader, new Log4jSynchLog(), synchReason);
    return synchronizer.execute(userName);
  }

  @Override
  public IUserQueryExecutor getUserQueryExecutor()
  {
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getUserQueryExecutor()")
            .insteadUseMethod("users().queryExecutor()");
    return users.queryExecutor();
  }

  /** Associated users. */
  @Override
  public UserRepository users()
  {
    return users;
  }

  @Override
  public RoleRepository roles()
  {
    return roles;
  }

  @Override
  public SessionRepository sessions()
  {
    return sessions;
  }

  @Override
  public MemberRepository members()
  {
    return members;
  }

  public SynchJob synchJob()
  {
    // The holder may return null when no synchronization job exists, as isSynchronizationRunning
    // allows for.
    return securitySystemHolder.synchJob();
  }

  public SecuritySystem securitySystem()
  {
    return securitySystem;
  }

  @Override
  public String toString()
  {
    // For a system with id 5 named "default", this yields "SecurityContext [id=5 name=default]".
    return new StringBuilder("SecurityContext [id=")
            .append(getId())
            .append(" name=")
            .append(getName())
            .append("]").toString();
  }
}
