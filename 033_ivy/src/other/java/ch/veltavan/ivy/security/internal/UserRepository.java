/*
 * Creates, finds, deletes and authenticates the users of one security context through a child
 * collection of persisted user records built with that context's id. Public API methods wrap their
 * work in a Secure block carrying the PermissionCheck rule and then run it in a context
 * transaction via execute or executeWithoutResult. Overloads that take an IPersistentTransaction
 * do the work directly and rely on the caller for transaction and permission handling. Lookups
 * filter the children by name, user id, external name or external id. findWithExternalLookup falls
 * back to each identity provider's single-user reader and synchronises a missing user into the
 * local store. Creation checks the license, registers a security member, hashes the password and,
 * outside the system context, adds the top-level role.
 */
package ch.veltavan.ivy.security.internal;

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
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.query.UserQueryExecutor;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;
import ch.veltavan.ivy.security.internal.system.synch.SingleUserSynchronizer;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.ivy.security.query.UserQuery;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.session.AuthenticationResult;
import ch.veltavan.ivy.security.user.IUserRepository;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.security.Password;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public final class UserRepository
        implements IUserRepository, IPersistentClientObjectProvider<UserData, IUser>
{
  private final SecurityContext securityContext;
  /**
   * Persisted users of this context; every lookup, create and delete below goes through this
   * collection.
   */
  private final PersistentClientObjectChildren<UserData, IUser, User> users;
  /**
   * Turns persistence handles into User objects; it is shared by the children collection and
   * getClientObject.
   */
  private final IPersistentClientObjectProvider<UserData, User> userFactory;

  public UserRepository(SecurityManager securityManager, SecurityContext securityContext)
  {
    this.securityContext = securityContext;
    this.userFactory = User.factory(securityManager);
    // Because userFactory is passed in, children come back as User instances, which is why delete
    // and authenticate can cast find results to User.
    this.users = new PersistentClientObjectChildren<>(userFactory,
            securityContext.getSecurityManager().getUserPersistencyService(),
            securityContext.getId());
  }

  @Override
  public IUser create(String userName)
  {
    // Delegates to create(NewUser), so the convenience overloads get the same permission rule and
    // transaction.
    NewUser newUser = NewUser.create(userName).toNewUser();
    return create(newUser);
  }

  @Override
  public IUser create(String userName, String password)
  {
    // The password goes to the builder as given; toPassword hashes whatever ends up in the
    // clear-text or password field.
    NewUser newUser = NewUser.create(userName).password(password).toNewUser();
    return create(newUser);
  }

  @PermissionCheck("SESSION OWNS UserCreate PERMISSION OR OWNS UserCreate@SYSTEM PERMISSION")
  @Override
  public IUser create(NewUser newUser)
  {
    // The lambda runs inside Secure; within it, one context transaction calls the transactional
    // create overload.
    return new Secure(securityContext){}.exec(() ->
      execute(transaction ->
        create(transaction, newUser)
      )
    );
  }

  @PermissionCheck("SESSION OWNS UserDelete PERMISSION OR OWNS UserDelete@SYSTEM PERMISSION")
  @Override
  public void delete(String userName)
  {
    new Secure(securityContext){}.exec(() ->
      executeWithoutResult(transaction ->
        delete(transaction, userName)
      )
    );
  }

  /**
   * A name with no matching user is a no-op. Otherwise the user's sessions are cleaned up first,
   * then the record is deleted, its security member disabled, and the member's permission entries
   * removed.
   */
  public void delete(IPersistentTransaction transaction, String userName)
  {
    User user = (User)find(transaction, userName);
    if (user == null)
    {
      return;
    }

    // The security member is fetched before deleteChild, so it is still at hand to be disabled
    // once the record is gone.
    IInternalSecurityMember securityMember = user.getSecurityMember();
    securityContext.sessions().cleanupUser(user, "USER-DELETION");
    users.deleteChild(transaction, user.getSecurityMemberId());
    securityMember.setEnabled(false);
    // Permission entries for the member id are removed from every descriptor the manager lists in
    // this transaction, not only from this context's descriptor.
    for (ISecurityDescriptor descriptor : securityContext.getSecurityManager().securityDescriptors(transaction))
    {
      descriptor.deletePermission(transaction, user.getSecurityMemberId());
    }
  }

  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  @Override
  public IUser find(String userName)
  {
    return new Secure(securityContext){}.exec(() ->
      execute(transaction ->
          find(transaction, userName)
      )
    );
  }

  /**
   * Returns one record whose name column equals userName, or null when none matches; there is no
   * permission check here.
   */
  public IUser find(IPersistentTransaction transaction, String userName)
  {
    return users.find(transaction).withFilter(DbUserData.COLUMN_NAME, userName).any();
  }

  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  @Override
  public IUser findWithExternalLookup(String userName)
  {
    // The reason text, for example API call findWithExternalLookup for user 'x', is handed to the
    // synchroniser for its log.
    String synchReason = new StringBuilder("API call findWithExternalLookup for user '").append(userName).append("'").toString();
    return new Secure(securityContext){}.exec(() ->
      findWithExternalLookup(userName, synchReason));
  }

  /**
   * Lets internal callers pass their own synch reason and skips the Secure wrapper.
   */
  public IUser findWithExternalLookup(String userName, String synchReason)
  {
    return execute(transaction -> findWithExternalLookup(transaction, userName, synchReason));
  }

  private IUser findWithExternalLookup(IPersistentTransaction transaction, String userName, String synchReason)
  {
    // Null, empty or whitespace-only names return null without touching the store or any provider.
    if (StringUtils.isBlank(userName))
    {
      return null;
    }

    IUser user = find(transaction, userName);
    if (user != null)
    {
      return user;
    }
    // Providers are tried in the order returned; those without a single-user reader are skipped,
    // and the first one that yields a user wins, so later providers are not asked.
    for (IdentityProvider identityProvider : securityContext.identityProviders())
    {
      SingleUserReader identityReader = identityProvider.singleUserReader();
      if (identityReader != null)
      {
        // find the user by reading the external user database, create or update the user in iSE database and log this to the Synch Log
        SingleUserSynchronizer synchronizer = new SingleUserSynchronizer(securityContext, identityReader, new Log4jSynchLog(), synchReason);
        user = synchronizer.execute(userName).getUser();
        if (user != null)
        {
          return user;
        }
      }
    }
    return null;
  }

  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  @Override
  public IUser find(long userId)
  {
    return new Secure(securityContext){}.exec(() ->
        execute(transaction ->
          find(transaction, userId)
        )
    );
  }

  /**
   * Same lookup as by name, but filtered on the numeric user id column.
   */
  public IUser find(IPersistentTransaction transaction, long userId)
  {
    return users.find(transaction).withFilter(DbUserData.COLUMN_USER_ID, userId).any();
  }

  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  @Override
  public IUser findById(String securityMemberId)
  {
    // Resolves the security member id through the query API and returns the first result.
    return new Secure(securityContext){}.exec(() ->
        execute(transaction ->
          query().where().securityMemberId().isEqual(securityMemberId).executor().firstResult()
        )
    );
  }

  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  @Override
  public IUser system()
  {
    return new Secure(securityContext) {}.exec(() ->
      systemUser()
    );
  }

  /**
   * Reads the user from the system session rather than the store; null when no system session
   * exists.
   */
  private IUser systemUser()
  {
    ISession session = securityContext.sessions().systemUser();
    if (session == null)
    {
      return null; // no system user session available
    }
    return session.getSessionUser();
  }

  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  @Override
  public IPagedResult<IUser> paged()
  {
    // Uses the executor's default page size; the overload below lets the caller choose it.
    return new Secure(securityContext){}.exec(() ->
      query().executor().resultsPaged()
    );
  }

  @PermissionCheck("SESSION OWNS UserReadAll PERMISSION OR OWNS UserReadAll@SYSTEM PERMISSION")
  @Override
  public IPagedResult<IUser> paged(int pageSize)
  {
    return new Secure(securityContext){}.exec(() ->
      query().executor().resultsPaged(pageSize)
    );
  }

  @Override
  public UserQuery query()
  {
    // Each call builds a fresh executor, so queries do not share state.
    return UserQuery.create(queryExecutor());
  }

  @Override
  public IUserQueryExecutor queryExecutor()
  {
    // Passing this as the client object provider makes query results come back through
    // getClientObject and so through userFactory.
    return UserQueryExecutor.createSecuritySystemExecutor(securityContext.getId(),
            securityContext.getSecurityManager().getUserPersistencyService(), this);
  }

  @Override
  public IUser getClientObject(IPersistentObjectHandle<UserData> handle)
  {
    return userFactory.getClientObject(handle);
  }

  @Override
  public long count()
  {
    // Counts through the query executor and is not wrapped in Secure like the other read methods.
    return query().executor().count();
  }

  private <T> T execute(ITransactionExecutable<T> transactionExecutable)
  {
    return securityContext.execute(transactionExecutable);
  }

  private void executeWithoutResult(ITransactionExecutableWithoutResult transactionExecutable)
  {
    securityContext.executeWithoutResult(transactionExecutable);
  }

  /**
   * Looks up SYSTEM by name first, so repeated calls do not create a second system user.
   */
  public IUser createOrFindSystemUser(IPersistentTransaction tx)
  {
    IUser systemUser = find(tx, "SYSTEM");
    if (systemUser == null)
    {
      return create(tx, NewUserFactory.SYSTEM);
    }
    return systemUser;
  }

  void createDeveloperUserIfNeeded(IPersistentTransaction transaction)
  {
    // The Developer user is only created in designer-embedded mode and only while no user of that
    // name exists.
    if (EngineMode.isEmbeddedInDesigner() && find(transaction, "Developer") == null)
    {
      createDeveloperUser(transaction);
    }
  }

  public IUser create(IPersistentTransaction transaction, NewUser newUser)
  {
    // The license check runs before the security member and user record are created.
    LicenseCounter.checkLicense(transaction, securityContext, newUser.getName());
    SecurityManager securityManager = securityContext.getSecurityManager();
    long securitySystemId = securityContext.securitySystem().id();
    // The security member is created first; its id links the new user record to it.
    String securityMemberId = securityManager.securityMembers().createForUser(transaction, securitySystemId, newUser.getName(), newUser.getFullName());
    String language = toString(newUser.getLanguage());
    String formattingLanguage = toString(newUser.getFormattingLanguage());
    String password = toPassword(newUser);
    // The user id is the persistency service's next key, drawn within the same transaction.
    Long userId = securityManager.getUserPersistencyService().getNextKey(transaction);
    // New users always start in UserState.ENABLED.
    UserData userData = new UserData(securityMemberId, securitySystemId, userId,
            newUser.getName(), newUser.getFullName(), password, newUser.getExternalName(),
            newUser.getExternalId(), newUser.getMailAddress(),
            EMailNotificationSettingsFactory.createMemento(newUser.getNotificationSettings()),
            language, formattingLanguage, UserState.ENABLED);
    User user = users.createChild(transaction, userData);

    // Users of the system context get no role; in any other context the user joins its top-level
    // role.
    if (!securityContext.isSystem())
    {
      IRole topLevel = securityContext.roles().topLevel(transaction);
      user.addRole(transaction, topLevel);
    }
    return user;
  }

  /**
   * A clear-text password on NewUser takes precedence and is hashed. Otherwise
   * getPassword() is hashed.
   */
  private String toPassword(NewUser newUser)
  {
    return HashedPasswordVerifier.hash(ObjectUtils.getIfNull(newUser.getClearTextPassword(), newUser.getPassword()));
  }

  private String toString(Locale locale)
  {
    if (locale == null)
    {
      return null;
    }
    // Stored in Locale.toString form, for example Locale.GERMANY becomes de_DE; a null locale
    // stays null.
    return locale.toString();
  }

  private void createDeveloperUser(IPersistentTransaction transaction)
  {
    IUser developerUser = create(transaction, NewUserFactory.DEVELOPER);
    // grant all permissions of this security context
    SecurityDescriptor securityDescriptor = (SecurityDescriptor) securityContext.getSecurityDescriptor(transaction);
    securityDescriptor.grantPermissions(transaction,
            securityDescriptor.getSecurityDescriptorType().getRootPermissionGroup(),
            developerUser);

    // grant all permissions on system level
    ISecurityDescriptor descriptor = securityContext.getSecurityManager().getSystemSecurityDescriptor();
    descriptor.grantPermissions(descriptor.getSecurityDescriptorType().getRootPermissionGroup(),
            developerUser);
  }

  IUser developer()
  {
    // Outside the raw engine this goes through the permission-checked find by name and may still
    // return null if no Developer user exists.
    if (EngineMode.isRawEngine())
    {
      return null; // developer user is not available for Raw Engine
    }
    return find("Developer");
  }

  public List<IUser> all()
  {
    // Opens its own transaction through the children collection and has no Secure wrapper.
    return users.transaction().executeAndGet(tx -> all(tx));
  }

  public List<IUser> all(IPersistentTransaction transaction)
  {
    return users.find(transaction).all();
  }

  /**
   * Several users may share an external name, so this returns a list, while findByExternalId
   * returns a single user.
   */
  public List<IUser> findByExternalSecurityName(IPersistentTransaction transaction, String externalName)
  {
    return users.find(transaction).withFilter(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, externalName).all();
  }

  public IUser findByExternalId(IPersistentTransaction transaction, String externalId)
  {
    return users.find(transaction).withFilter(DbUserData.COLUMN_EXTERNAL_ID, externalId).any();
  }

  public void disable(IPersistentTransaction transaction, String userName)
  {
    // An unknown name is silently ignored.
    IUser user = find(transaction, userName);
    if (user != null)
    {
      user.disable();
    }
  }

  public AuthenticationResult authenticate(IPersistentTransaction transaction,
          String userName, Password password)
  {
    // A missing user yields a failed result with the reason User not found instead of throwing;
    // otherwise the User performs the check itself.
    User user = (User) find(transaction, userName);
    if (user == null)
    {
      return AuthenticationResult.failed("User not found");
    }
    return user.authenticateUser(transaction, password);
  }

  public void deleteAll()
  {
    // Deletes each user through the permission-checked delete, skipping the exact name SYSTEM so
    // that the system user is removed last.
    all().stream().map(ISecurityMember::getName)
            .filter(n -> !n.equals("SYSTEM"))
            .forEach(this::delete);
    delete("SYSTEM");
  }
}
