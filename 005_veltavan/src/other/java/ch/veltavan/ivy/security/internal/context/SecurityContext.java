/*
 * Represents one security system at runtime: the constructor builds its user, role, session and
 * member repositories plus a holder that supplies the identity provider, config and
 * synchronization job. Permission checks are passed to a security descriptor together with the
 * current session, but only when that session belongs to this context. start sets up roles, the
 * system user, developer users, sessions and the default workflow inside the caller's transaction.
 * Transactions come from the security manager's user persistency service. Equality and hashing use
 * only the security system's name.
 */
package ch.veltavan.ivy.security.internal.context;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.auth.AuthProvider;
import ch.veltavan.ivy.security.auth.impl.AuthProviderImpl;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.auth.oauth2.OAuth2Authenticator;
import ch.veltavan.ivy.security.internal.SecurityExecutionContext;
import ch.veltavan.ivy.security.internal.permission.SecurityDescriptor;
import ch.veltavan.ivy.security.internal.role.RoleRepository;
import ch.veltavan.ivy.security.internal.securitymember.MemberRepository;
import ch.veltavan.ivy.security.internal.session.SessionRepository;
import ch.veltavan.ivy.security.internal.system.SecuritySystem;
import ch.veltavan.ivy.security.internal.system.SecuritySystemHolder;
import ch.veltavan.ivy.security.internal.system.UserSynchronizer;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;
import ch.veltavan.ivy.security.internal.system.synch.SingleUserSynchronizer;
import ch.veltavan.ivy.security.internal.user.UserRepository;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.MapperContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.synch.UserSynchResult;
import ch.veltavan.ivy.security.synch.impl.UserSynchResultImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * Runtime view of one security system, holding its repositories and the holder of its identity
 * provider and config.
 */
public class SecurityContext implements ISecurityContextInternal, IAuthorisable {

  /**
   * Source of the id, name and descriptor; the name also drives equals, hashCode, isSystem and
   * dataDir.
   */
  private final SecuritySystem securitySystem;
  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;
  private final UserRepository users;
  private final RoleRepository roles;
  private final SessionRepository sessions;
  private final MemberRepository members;
  private final SecuritySystemHolder securitySystemHolder;

  /**
   * Every repository and the holder receive this instance while it is still being constructed, and
   * the holder field is assigned last, so it is still null while the repository constructors run.
   */
  protected SecurityContext(ch.veltavan.ivy.security.internal.SecurityManager securityManager, SecuritySystem securitySystem) {
    this.securityManager = securityManager;
    this.securitySystem = securitySystem;
    this.users = new UserRepository(securityManager, this);
    this.roles = new RoleRepository(this);
    this.sessions = new SessionRepository(securityManager, this);
    this.members = new MemberRepository(this);
    this.securitySystemHolder = new SecuritySystemHolder(this);
  }

  @Override
  public Path dataDir() {
    // The path is derived from the name alone, so two instances with the same name resolve to the
    // same directory.
    return ISecurityContextInternal.dataDir(getName());
  }

  @Override
  public ConfigKey configPrefix() {
    // Read through the holder on each call, so the prefix follows the holder's current config.
    return securitySystemHolder.config().prefix();
  }

  @Override
  public SecuritySystemConfig config() {
    return securitySystemHolder.config();
  }

  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission) {
    // When the current session belongs to another security system, the descriptor receives null
    // here rather than that session.
    return securityDescriptor.hasPermission(getCurrentExecutionContext(), permission);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission) {
    securityDescriptor.checkPermission(getCurrentExecutionContext(), permission);
  }

  /**
   * A session that belongs to another security system is treated as no session, so permission
   * checks run as if anonymous.
   */
  private ISession getCurrentExecutionContext() {
    ISession executionContext = securityManager.getCurrentExecutionContext();
    if (executionContext == null) {
      return null;
    }
    // Uses equals, which compares names, so a session whose context is a different instance with
    // the same name still passes.
    if (!this.equals(executionContext.getSecurityContext())) {
      return null;
    }
    return executionContext;
  }

  @Override
  public ISession getCurrentSession() {
    // Same filtering as getCurrentExecutionContext, but it starts from the manager's current
    // session instead of its execution context.
    ISession session = securityManager.getCurrentSession();
    if (session == null) {
      return null;
    }
    if (!this.equals(session.getSecurityContext())) {
      return null;
    }
    return session;
  }

  /**
   * Does nothing for the "system" security system. The system user must exist before sessions
   * start, because sessions.start receives it.
   */
  public void start(IPersistentTransaction tx) {
    if (isSystem()) {
      return;
    }
    roles.ensureTopLevelRoleExistsAndHasAllDefaultPermissions(tx);
    IUser systemUser = users.createOrFindSystemUser(tx);
    users.createDeveloperUsersIfNeeded(tx);
    sessions.start(tx, systemUser);
    // The default workflow is ensured last, after the repositories and sessions have been set up.
    LanguageManager.instance().languages(this).ensureDefaultWorkflow();
  }

  void stop() {
    // Only the holder is stopped; the repositories and their data are left as they are.
    securitySystemHolder.stop();
  }

  @Override
  public boolean isSystem() {
    // Identified only by the name "system".
    return "system".equals(getName());
  }

  @Override
  public IdentityProvider identityProvider() {
    return securitySystemHolder.provider();
  }

  @Override
  public long getId() {
    return securitySystem.id();
  }

  @Override
  public String getName() {
    return securitySystem.name();
  }

  @Override
  public IUser getSystemUser() {
    // Logs a deprecation notice on every call.
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getSystemUser()").insteadUseMethod("users().system()");
    return users().system();
  }

  public <T> T execute(ITransactionExecutable<T> transactionExecutable) {
    // Each call gets a fresh executor through tx(), so the work runs in whatever transaction that
    // executor provides.
    return tx().executeAndGet(transactionExecutable);
  }

  public void executeWithoutResult(ITransactionExecutableWithoutResult transactionExecutable) {
    tx().execute(transactionExecutable);
  }

  IPermission findPermission(int permissionId) {
    // Plain id lookup in the manager's permission repository; this context adds no filtering.
    return this.securityManager.getPermissionRepository().findById(permissionId);
  }

  public ITransactionExecutor tx() {
    return securityManager.getUserPersistencyService().tx();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityTriggerSynchronization PERMISSION OR OWNS SecurityTriggerSynchronization@SYSTEM PERMISSION")
  public void triggerSynchronization() {
    // The trigger runs through Secure.exec with this context passed in, whereas synchronize below
    // calls the holder's synch directly without that wrapper.
    new Secure(this) { }.exec(() -> {
      securitySystemHolder.triggerSynch();
    });
  }

  public void synchronize() {
    securitySystemHolder.synch();
  }

  @Override
  public boolean isSynchronizationRunning() {
    // A null job means the holder has no synchronizer, which counts as not running.
    UserSynchronizer job = securitySystemHolder.synchJob();
    if (job == null) {
      return false;
    }
    return job.isRunning();
  }

  @Override
  public ISecurityDescriptor securityDescriptor() {
    // Opens its own transaction. Use getSecurityDescriptor(tx) inside an existing one.
    return tx().executeAndGet(this::getSecurityDescriptor);
  }

  @Override
  public ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction tx) {
    return securitySystem.descriptor(tx);
  }

  public long getSecurityDescriptorId() {
    // Reads the id without opening a transaction; SecurityContextRepository.find compares contexts
    // by this value.
    return securitySystem.descriptorId();
  }

  public boolean hasPermission(IPersistentTransaction tx, ISecurityDescriptor securityDescriptor, IPermission permission) {
    // Expects the SecurityDescriptor implementation and checks within the caller's transaction.
    return ((SecurityDescriptor)securityDescriptor).hasPermission(tx, getCurrentExecutionContext(), permission);
  }

  @Override
  public <T> T executeAs(Callable<T> callable, ISession executionContext) throws Exception {
    // Runs the callable with the given session as execution context, whatever security system the
    // session belongs to; checks made through this context during the call ignore that session if
    // it belongs elsewhere.
    return new SecurityExecutionContext(executionContext).callInContext(callable);
  }

  public ch.veltavan.ivy.security.internal.SecurityManager getSecurityManager() {
    return securityManager;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Compares names only, which matches hashCode, so separate instances for one security system
    // are equal.
    if (obj instanceof SecurityContext other) {
      return securitySystem.name().equals(other.securitySystem.name());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return securitySystem.name().hashCode();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // The transaction is not used; this context always returns itself.
    return this;
  }

  @Override
  public ISession getSessionFor(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
    // Passing both request and response lets the mapper create a session when none is found,
    // unlike getExistingSessionFor.
    MapperContext context = new MapperContext(this, httpRequest, httpResponse);
    return securityManager.getHttpToSecuritySessionMapper().findOrCreate(context);
  }

  @Override
  public Optional<ISession> getExistingSessionFor(HttpServletRequest httpRequest) {
    // No response is passed, so this can only look up a session and never create one.
    MapperContext context = new MapperContext(this, httpRequest, null);
    return securityManager.getHttpToSecuritySessionMapper().find(context);
  }

  @Override
  public UserSynchResult synchronizeUser(String userName) {
    // Uses a fixed reason text so callers of the public API don't have to give one.
    return synchronizeUser(userName, "API call synchronizeUser");
  }

  /**
   * Returns an empty result when the provider cannot read single users.
   */
  public UserSynchResult synchronizeUser(String userName, String synchReason) {
    // The provider is read from the holder on each call, so a changed provider is picked up by the
    // next synchronization.
    var identityReader = securitySystemHolder.provider().singleUserReader();
    if (identityReader == null) {
      return UserSynchResultImpl.empty();
    }
    // A new synchronizer, logging through Log4jSynchLog, is built for each call, so no state is
    // shared between calls.
    var synchronizer = new SingleUserSynchronizer(this, identityReader, new Log4jSynchLog(), synchReason);
    return synchronizer.execute(userName);
  }

  @Override
  public UserRepository users() {
    return users;
  }

  @Override
  public RoleRepository roles() {
    return roles;
  }

  @Override
  public SessionRepository sessions() {
    return sessions;
  }

  @Override
  public MemberRepository members() {
    return members;
  }

  public UserSynchronizer synchJob() {
    return securitySystemHolder.synchJob();
  }

  public SecuritySystem securitySystem() {
    return securitySystem;
  }

  @Override
  public List<AuthProvider> authProviders() {
    IdentityProvider identityProvider = identityProvider();
    // Only an OAuth2 authenticator yields a provider, giving a single-element immutable list; any
    // other authenticator gives an empty one.
    if (identityProvider.authenticator() instanceof OAuth2Authenticator) {
      return List.of(new AuthProviderImpl(identityProvider));
    }
    return List.of();
  }

  @Override
  public String toString() {
    // Example: id 3 and name "default" give "SecurityContext [id=3 name=default]".
    return "SecurityContext [id=" + getId() + " name=" + getName() + "]";
  }

}
