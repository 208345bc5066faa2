/*
 * Runs user queries with a secure filter supplied through getSecureFilter. The global executor
 * only hides the user named SYSTEM, while a security-system executor also limits results to one
 * security system id. Both are built through the static factories, since the constructor is
 * private.
 */
package ch.veltavan.ivy.security.internal.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.ivy.security.query.UserQuery;

public class UserQueryExecutor extends QueryExecutor<UserData, IUser> implements IUserQueryExecutor
{
  /**
   * Built once and shared; each security-system filter combines it with its id condition using
   * and.
   */
  private static final UserQuery systemUserFilter = UserQuery.create().where().name().isNotEqual("SYSTEM");

  private final UserQuery securitySystemFilter;

  public static UserQueryExecutor createGlobalExecutor(IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider)
  {
    return new UserQueryExecutor(classPersistencyService, businessObjectProvider, systemUserFilter);
  }

  public static UserQueryExecutor createSecuritySystemExecutor(long securitySystemId, IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider)
  {
    var securitySystemFilter = UserQuery.create().where().securitySystemId().isEqual(securitySystemId).and(systemUserFilter);
    return new UserQueryExecutor(classPersistencyService, businessObjectProvider, securitySystemFilter);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private UserQueryExecutor(IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider, UserQuery securitySystemFilter)
  {
    // The raw, unchecked cast lets the wildcard-typed provider be handed to the base constructor.
    super(classPersistencyService, (IPersistentClientObjectProvider) businessObjectProvider);
    this.securitySystemFilter = securitySystemFilter;
  }

  @Override
  public UserQuery createUserQuery()
  {
    // Queries created here are bound to this executor, unlike those from UserQuery.create().
    return UserQuery.create(this);
  }

  @Override
  protected UserQuery getSecureFilter()
  {
    return this.securitySystemFilter;
  }
}
