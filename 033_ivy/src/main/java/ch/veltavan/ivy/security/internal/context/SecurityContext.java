/*
 * Represents one security context, built around a single SecuritySystem record whose name and id
 * become the context's name and id. It owns the user, role, session and member repositories, and a
 * SecuritySystemHolder that supplies configuration, the identity provider and the synchronization
 * job. For permission checks it takes the current session or execution context from the
 * SecurityManager and uses it only when it belongs to this context, otherwise null. Transactions
 * come from the security manager's user persistency service. start(tx) seeds roles, users,
 * sessions and the default workflow for every context except the one named "system".
 */
package ch.veltavan.ivy.security.internal.context;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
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
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;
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

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityContext implements ISecurityContextInternal, IAuthorisable {

  private final SecuritySystem securitySystem;
  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;
  private final UserRepository users;
  private final RoleRepository roles;
  private final SessionRepository sessions;
  private final MemberRepository members;
  private final SecuritySystemHolder securitySystemHolder;

  /**
   * Each repository and the holder is given this context while it is still being constructed, so
   * the fields they read from it must already be assigned; securityManager and securitySystem are
   * set first for that reason.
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
    // A relative Data.Directory is resolved against the file access root, and the context name is
    // always appended: "data" gives root/data/default for context "default", while "/srv/ivy"
    // gives /srv/ivy/default.
    String dir = IConfiguration.instance().getOrDefault("Data.Directory");
    var path = Path.of(dir);
    if (!path.isAbsolute()) {
      path = IFileAccess.instance().root().resolve(dir);
    }
    return path.resolve(getName());
  }

  @Override
  public ConfigKey configPrefix() {
    return securitySystemHolder.config().prefix();
  }

  @Override
  public SecuritySystemConfig config() {
    return securitySystemHolder.config();
  }

  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission) {
    return securityDescriptor.hasPermission(getCurrentExecutionContext(), permission);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission) {
    securityDescriptor.checkPermission(getCurrentExecutionContext(), permission);
  }

  /**
   * Returns null both when no execution context is active and when the active one belongs to
   * another context, compared through equals, that is by security system name.
   */
  private ISession getCurrentExecutionContext() {
    var executionContext = securityManager.getCurrentExecutionContext();
    if (executionContext == null) {
      return null;
    }
    if (!equals(executionContext.getSecurityContext())) {
      return null;
    }
    return executionContext;
  }

  @Override
  public ISession getCurrentSession() {
    // Same filtering as getCurrentExecutionContext: a session of another security context is
    // reported as no session.
    var session = securityManager.getCurrentSession();
    if (session == null) {
      return null;
    }
    if (!equals(session.getSecurityContext())) {
      return null;
    }
    return session;
  }

  public void start(IPersistentTransaction tx) {
    // The system context returns at once, so none of the seeding below runs for it.
    if (isSystem()) {
      return;
    }
    // The top-level role is ensured before any user is created, and the system user found or
    // created here is the one the session repository starts with.
    this.roles.ensureTopLevelRoleExistsAndHasAllDefaultPermissions(tx);
    var systemUser = users.createOrFindSystemUser(tx);
    this.users.createDeveloperUsersIfNeeded(tx);
    sessions.start(tx, systemUser);
    LanguageManager.instance().languages(this).ensureDefaultWorkflow();
  }

  /**
   * Package-private; the repository calls it when a context is stopped or removed.
   */
  void stop() {
    this.securitySystemHolder.stop();
  }

  @Override
  public boolean isSystem() {
    // Exact, case-sensitive comparison, so a context named "System" does not count as the system
    // context.
    return "system".equals(getName());
  }

  @Override
  public boolean isDesignerOrDevMode() {
    return ISecurityContextInternal.isDesignerOrDevMode(this);
  }

  @Override
  public IdentityProvider identityProvider() {
    return this.securitySystemHolder.provider();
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
    // A deprecation warning is logged on every call before delegating to users().system().
    DeprecationLogger.deprecatedMethod(ISecurityContext.class, "getSystemUser()").insteadUseMethod("users().system()");
    return users().system();
  }

  /**
   * Each call looks up the executor again through tx(), so no transaction is held between calls.
   */
  public <T> T execute(ITransactionExecutable<T> transactionExecutable) {
    return tx().executeAndGet(transactionExecutable);
  }

  public void executeWithoutResult(ITransactionExecutableWithoutResult transactionExecutable) {
    tx().execute(transactionExecutable);
  }

  IPermission findPermission(int permissionId) {
    return securityManager.getPermissionRepository().findById(permissionId);
  }

  public ITransactionExecutor tx() {
    return securityManager.getUserPersistencyService().tx();
  }

  @Override
  @PermissionCheck("SESSION OWNS SecurityTriggerSynchronization PERMISSION OR OWNS SecurityTriggerSynchronization@SYSTEM PERMISSION")
  public void triggerSynchronization() {
    // The holder's trigger runs inside a Secure block for this context, and the @PermissionCheck
    // expression above names the permissions it requires.
    new Secure(this) {}.exec(() -> {
      securitySystemHolder.triggerSynch();
    });
  }

  public void synchronize() {
    // Calls the holder directly, without the Secure block used by triggerSynchronization.
    securitySystemHolder.synch();
  }

  @Override
  public boolean isSynchronizationRunning() {
    // No synchronization job counts as not running.
    var job = securitySystemHolder.synchJob();
    if (job == null) {
      return false;
    }
    return job.isRunning();
  }

  @Override
  public ISecurityDescriptor securityDescriptor() {
    // Opens its own transaction to read the descriptor; callers that already hold one use
    // getSecurityDescriptor(tx).
    return tx().executeAndGet(this::getSecurityDescriptor);
  }

  @Override
  public ISecurityDescriptor getSecurityDescriptor(IPersistentTransaction tx) {
    return securitySystem.descriptor(tx);
  }

  public boolean hasPermission(IPersistentTransaction tx, ISecurityDescriptor securityDescriptor, ch.veltavan.ivy.security.IPermission permission) {
    // The cast requires the internal SecurityDescriptor; any other ISecurityDescriptor
    // implementation fails with ClassCastException.
    return ((SecurityDescriptor)securityDescriptor).hasPermission(tx, getCurrentExecutionContext(), permission);
  }

  @Override
  public <T> T executeAs(Callable<T> callable, ISession executionContext) throws Exception {
    return new SecurityExecutionContext(executionContext).callInContext(callable);
  }

  public ch.veltavan.ivy.security.internal.SecurityManager getSecurityManager() {
    return securityManager;
  }

  /**
   * Two contexts are equal when their security systems have the same name, compared
   * case-sensitively; the id is ignored, and hashCode uses the same name so both stay consistent.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof SecurityContext other) {
      return this.securitySystem.name().equals(other.securitySystem.name());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.securitySystem.name().hashCode();
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    return this;
  }

  @Override
  public ISession getSessionFor(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
    // Goes through the mapper's findOrCreate, so a session is created when none exists; the
    // response is passed along for that purpose.
    var context = new MapperContext(this, httpRequest, httpResponse);
    return securityManager.getHttpToSecuritySessionMapper().findOrCreate(context);
  }

  @Override
  public Optional<ISession> getExistingSessionFor(HttpServletRequest httpRequest) {
    // Passes no response and calls find only, so nothing is created and an empty Optional means
    // the request has no session.
    var context = new MapperContext(this, httpRequest, null);
    return securityManager.getHttpToSecuritySessionMapper().find(context);
  }

  @Override
  public UserSynchResult synchronizeUser(String userName) {
    // Uses a fixed reason text that is handed to the synchronizer with the request.
    return synchronizeUser(userName, "API call synchronizeUser");
  }

  public UserSynchResult synchronizeUser(String userName, String synchReason) {
    var identityReader = this.securitySystemHolder.provider().singleUserReader();
    // When the identity provider offers no single-user reader, no synchronization runs and an
    // empty result is returned.
    if (identityReader == null) {
      return UserSynchResult.empty();
    }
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
    var identityProvider = identityProvider();
    // Only an OAuth2 authenticator yields an entry, a list of exactly one provider; any other
    // authenticator gives an empty list.
    if (identityProvider.authenticator() instanceof OAuth2Authenticator) {
      return List.of(new AuthProviderImpl(identityProvider));
    }
    return List.of();
  }

  @Override
  public String toString() {
    return "SecurityContext [id=" + getId() + " name=" + getName() + "]";
  }
}
