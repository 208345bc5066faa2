/*
 * Manages the users of one security context in persistent storage. Creation checks the license and
 * rejects duplicate names, then creates a security member, hashes the password, stores the user
 * row and adds the top-level role. Deletion reverses these steps and also removes permissions.
 * Lookups go by name, numeric id, external id or external name, or run through a query executor.
 * Public API methods open their own transaction through the security context, and the
 * transaction-taking overloads join the caller's transaction. Bootstrapping creates the SYSTEM
 * user and, in development or demo setups, a Developer user.
 */
package ch.veltavan.ivy.security.internal.user;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.license.LicenseCounter;
import ch.veltavan.ivy.security.internal.permission.SecurityDescriptor;
import ch.veltavan.ivy.security.internal.securitymember.NewSecurityMember;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;
import ch.veltavan.ivy.security.internal.system.synch.SingleUserSynchronizer;
import ch.veltavan.ivy.security.internal.user.query.UserQueryExecutor;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.ivy.security.query.UserQuery;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.user.IUserRepository;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Also serves as the handle-to-object provider by delegating to userFactory, so the query executor
 * built in queryExecutor can turn stored rows into User objects.
 */
public final class UserRepository implements IUserRepository, IPersistentClientObjectProvider<UserData, IUser> {

  private final SecurityContext securityContext;
  private final IPersistentClientObjectProvider<UserData, User> userFactory;
  /**
   * Children are scoped to this context's id, so every find through this field sees only users of
   * this security context.
   */
  private final PersistentClientObjectChildren<UserData, IUser, User> users;

  public UserRepository(SecurityManager securityManager, SecurityContext securityContext) {
    this.securityContext = securityContext;
    userFactory = User.factory(securityManager);
    users = new PersistentClientObjectChildren<>(userFactory,
        securityContext.getSecurityManager().getUserPersistencyService(), Long.valueOf(securityContext.getId()));
  }

  @Override
  public IUser create(String userName) {
    NewUser newUser = NewUser.create(userName).toNewUser();
    return create(newUser);
  }

  @Override
  public IUser create(String userName, String password) {
    NewUser newUser = NewUser.create(userName).password(password).toNewUser();
    return create(newUser);
  }

  @Override
  @PermissionCheck("SESSION OWNS UserCreate PERMISSION OR OWNS UserCreate@SYSTEM PERMISSION")
  public IUser create(final NewUser newUser) {
    // The anonymous Secure subclass checks the PermissionCheck expression before anything runs,
    // and only then opens a transaction for the creation.
    return new Secure(securityContext) { }.exec(() -> execute(tx -> create(tx, newUser)));
  }

  @Override
  @PermissionCheck("SESSION OWNS UserDelete PERMISSION OR OWNS UserDelete@SYSTEM PERMISSION")
  public void delete(final String userName) {
    new Secure(securityContext) { }.exec(() -> executeWithoutResult(tx -> delete(tx, userName)));
  }

  /**
   * If no user has this name, nothing happens. The security member is read before the row is
   * deleted because it must still be disabled afterwards. Sessions are cleaned up first so no live
   * session keeps using the user, and the user's permissions are then removed from every security
   * descriptor in the same transaction.
   */
  public void delete(IPersistentTransaction tx, String userName) {
    User user = (User) find(tx, userName);
    if (user != null) {
      IInternalSecurityMember securityMember = user.getSecurityMember();
      securityContext.sessions().cleanupUser(user, "USER-DELETION");
      users.deleteChild(tx, user.getSecurityMemberId());
      securityMember.setEnabled(false);
      for (ISecurityDescriptor descriptor : securityContext.getSecurityManager().securityDescriptors(tx)) {
        descriptor.deletePermission(tx, user.getSecurityMemberId());
      }
    }
  }

  @Override
  public IUser find(String userName) {
    return execute(tx -> find(tx, userName));
  }

  public IUser find(IPersistentTransaction tx, String userName) {
    // Callers treat a null result as "no such user", for example the duplicate check in create.
    return users.find(tx).withFilter(DbUserData.COLUMN_NAME, userName).any();
  }

  @Override
  public IUser findWithExternalLookup(String userName) {
    String synchReason = "API call findWithExternalLookup for user '" + userName + "'";
    return findWithExternalLookup(userName, synchReason);
  }

  public IUser findWithExternalLookup(String userName, String synchReason) {
    return execute(tx -> findWithExternalLookup(tx, userName, synchReason));
  }

  /**
   * A blank name returns null without any lookup. The local store is searched first, and the
   * identity provider is asked only on a miss and only if it offers a single-user reader.
   */
  private IUser findWithExternalLookup(IPersistentTransaction tx, String userName, String synchReason) {
    if (StringUtils.isBlank(userName)) {
      return null;
    }
    IUser user = find(tx, userName);
    if (user != null) {
      return user;
    }
    SingleUserReader identityReader = securityContext.identityProvider().singleUserReader();
    if (identityReader != null) {
      SingleUserSynchronizer synchronizer = new SingleUserSynchronizer(securityContext, identityReader,
              new Log4jSynchLog(), synchReason);
      // The synchronizer can import the user into this context. Its result holds no user when the
      // provider does not know the name, and this method then returns null.
      user = synchronizer.execute(userName).getUser();
      if (user != null) {
        return user;
      }
    }
    return null;
  }

  @Override
  public IUser find(long userId) {
    return execute(tx -> find(tx, userId));
  }

  public IUser find(IPersistentTransaction tx, long userId) {
    return users.find(tx).withFilter(DbUserData.COLUMN_USER_ID, userId).any();
  }

  @Override
  public IUser findById(final String securityMemberId) {
    // The transaction parameter is not used. The lookup runs through the query API on the security
    // member id, and firstResult picks one match.
    return execute(transaction -> query().where().securityMemberId().isEqual(securityMemberId)
        .executor().firstResult()
    );
  }

  @Override
  public IUser system() {
    // Returns null when no system session exists, for example before the SYSTEM user has been set
    // up.
    ISession session = securityContext.sessions().systemUser();
    if (session == null) {
      return null;
    }
    return session.getSessionUser();
  }

  @Override
  public IPagedResult<IUser> paged() {
    return query().executor().resultsPaged();
  }

  @Override
  public IPagedResult<IUser> paged(int pageSize) {
    return query().executor().resultsPaged(pageSize);
  }

  @Override
  public UserQuery query() {
    return UserQuery.create(queryExecutor());
  }

  @Override
  public IUserQueryExecutor queryExecutor() {
    // Passing this as the provider lets the executor map query results to User objects through
    // getClientObject.
    return UserQueryExecutor.createSecuritySystemExecutor(securityContext.getId(),
        securityContext.getSecurityManager().getUserPersistencyService(), this);
  }

  @Override
  public IUser getClientObject(IPersistentObjectHandle<UserData> handle) {
    return userFactory.getClientObject(handle);
  }

  @Override
  public long count() {
    return query().executor().count();
  }

  private <T> T execute(ITransactionExecutable<T> transactionExecutable) {
    return securityContext.execute(transactionExecutable);
  }

  private void executeWithoutResult(ITransactionExecutableWithoutResult transactionExecutable) {
    securityContext.executeWithoutResult(transactionExecutable);
  }

  /**
   * Calling this more than once is harmless: an existing SYSTEM user is returned, and one is
   * created only when the name is missing.
   */
  public IUser createOrFindSystemUser(IPersistentTransaction tx) {
    IUser systemUser = find(tx, "SYSTEM");
    if (systemUser == null) {
      return create(tx, NewUserFactory.SYSTEM);
    }
    return systemUser;
  }

  /**
   * Managed contexts never get a Developer user. Otherwise the user is created in dev mode, or in
   * DEMO engine mode only for the context named "default", and only when no Developer exists yet.
   */
  public void createDeveloperUsersIfNeeded(IPersistentTransaction tx) {
    if (securityContext.managed()) {
      return;
    }
    boolean isDevMode = securityContext.isDevMode();
    boolean isDemoAndDefaultContext = EngineMode.is(EngineMode.DEMO) && "default".equals(securityContext.getName());
    if ((isDevMode || isDemoAndDefaultContext) && find(tx, "Developer") == null) {
      createDeveloperUser(tx);
    }
  }

  /**
   * The order matters. The license check and the duplicate check run before any row is written, so
   * a taken name throws before a security member is created. The security member id comes first
   * because UserData references it. The user is stored as ENABLED, and the system context skips
   * the top-level role.
   */
  public IUser create(IPersistentTransaction tx, NewUser newUser) {
    SecurityManager securityManager = securityContext.getSecurityManager();
    LicenseCounter.checkLicense(tx, securityContext, newUser.getName(),
            newUser.getMailAddress(), newUser.getExternalId());
    checkUserAlreadyExists(newUser, tx);
    long securitySystemId = securityContext.securitySystem().id();
    NewSecurityMember newSecurityMember = NewSecurityMember.user()
            .securitySystemId(securitySystemId)
            .name(newUser.getName())
            .displayName(newUser.getFullName())
            .enabled()
            .toNewSecurityMember();
    var securityMemberId = securityManager.securityMembers().create(tx, newSecurityMember);

    // A null locale is stored as null. Otherwise Locale.toString is used, so Locale.GERMANY
    // becomes "de_DE".
    String language = toString(newUser.getLanguage());
    String formattingLanguage = toString(newUser.getFormattingLanguage());
    String password = toPassword(newUser);
    // The numeric user id comes from the user persistency service's key sequence and is separate
    // from the security member id.
    Long userId = securityManager.getUserPersistencyService().getNextKey(tx);
    UserData userData = new UserData(securityMemberId, securitySystemId, userId, newUser.getName(),
            newUser.getFullName(), password, newUser.getExternalName(),
            newUser.getExternalId(), newUser.getMailAddress(), language, formattingLanguage,
            UserState.ENABLED, null);
    User user = users.createChild(tx, userData);

    // Add to top level role
    if (!securityContext.isSystem()) {
      IRole topLevel = securityContext.roles().topLevel(tx);
      user.addRole(tx, topLevel);
    }
    return user;
  }

  private void checkUserAlreadyExists(NewUser user, IPersistentTransaction tx) {
    // Name uniqueness is checked only within this security context, because find uses the
    // context-scoped users.
    if (find(tx, user.getName()) != null) {
      throw new RuntimeException("User with name '" + user.getName() + "' already exists");
    }
  }

  private String toPassword(NewUser newUser) {
    // A clear-text password takes precedence; either password is hashed.
    return HashedPasswordVerifier.hash(ObjectUtils.getIfNull(newUser.getClearTextPassword(), newUser.getPassword()));
  }

  private String toString(Locale locale) {
    if (locale == null) {
      return null;
    }
    return locale.toString();
  }

  /**
   * The new user gets the root permission group twice: once on this context's descriptor inside
   * the transaction, and once on the system-wide descriptor through its overload without a
   * transaction.
   */
  private void createDeveloperUser(IPersistentTransaction tx) {
    IUser developerUser = create(tx, NewUserFactory.DEVELOPER);
    SecurityDescriptor securityDescriptor = (SecurityDescriptor) securityContext.getSecurityDescriptor(tx);
    securityDescriptor.grantPermissions(tx, securityDescriptor.getSecurityDescriptorType().getRootPermissionGroup(), developerUser);
    ISecurityDescriptor descriptor = securityContext.getSecurityManager().getSystemSecurityDescriptor();
    descriptor.grantPermissions(descriptor.getSecurityDescriptorType().getRootPermissionGroup(), developerUser);
  }

  /**
   * Unlike createDeveloperUsersIfNeeded, this ignores demo mode, and it runs the lookup in a new
   * transaction.
   */
  public IUser developer() {
    if (securityContext.isDevMode()) {
      return find("Developer");
    }
    return null;
  }

  public List<IUser> all() {
    // Opens a transaction through the users collection rather than through the security context,
    // then delegates to the overload that takes a transaction.
    return users.tx().executeAndGet(this::all);
  }

  public List<IUser> all(IPersistentTransaction tx) {
    return users.find(tx).all();
  }

  /**
   * Several users can share an external name, so the result is a list and not a single user.
   */
  public List<IUser> findByExternalName(IPersistentTransaction tx, String externalName) {
    return users.find(tx)
      .withFilter(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, externalName)
      .all();
  }

  public IUser findByExternalId(IPersistentTransaction tx, String externalId) {
    return users.find(tx)
      .withFilter(DbUserData.COLUMN_EXTERNAL_ID, externalId).any();
  }

  public void disable(IPersistentTransaction tx, String userName) {
    IUser user = find(tx, userName);
    if (user != null) {
      user.disable();
    }
  }

  /**
   * Every user except SYSTEM is deleted first and SYSTEM last. Each delete goes through the
   * public, permission-checked method and runs in its own transaction.
   */
  public void deleteAll() {
    all().stream()
    .map(ISecurityMember::getName)
    .filter(n -> !"SYSTEM".equals(n))
    .forEach(this::delete);
    delete("SYSTEM");
  }
}
