/*
 * Runs user queries through the persistence layer and supplies a fixed restriction from
 * getSecureFilter, chosen when the executor is built. Executors come only from the two factories.
 * The global one excludes the user named SYSTEM. The security-system one also limits rows to one
 * security system id. createUserQuery binds new queries to this executor.
 */
package ch.veltavan.ivy.security.internal.user.query;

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
   * Built once when the class loads and reused by both factories, so the SYSTEM exclusion is part
   * of every executor's filter.
   */
  private static final UserQuery systemUserFilter =
          UserQuery.create().where().name().isNotEqual("SYSTEM");

  private final UserQuery securitySystemFilter;

  public static UserQueryExecutor createGlobalExecutor(
          IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider)
  {
    return new UserQueryExecutor(classPersistencyService, businessObjectProvider, systemUserFilter);
  }

  public static UserQueryExecutor createSecuritySystemExecutor(
          long securitySystemId,
          IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider)
  {
    // For id 5 this yields securitySystemId = 5 AND name <> "SYSTEM".
    UserQuery.FilterLink securitySystemFilter = UserQuery.create().where().securitySystemId()
            .isEqual(securitySystemId).and(systemUserFilter);
    return new UserQueryExecutor(classPersistencyService, businessObjectProvider,
            securitySystemFilter);
  }

  /**
   * Private, so the two factories are the only way to pick the restriction.
   */
  private UserQueryExecutor(IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider,
          UserQuery securitySystemFilter)
  {
    super(classPersistencyService, businessObjectProvider);
    this.securitySystemFilter = securitySystemFilter;
  }

  @Override
  public UserQuery createUserQuery()
  {
    // Passing this executor ties the new query to it rather than to a default executor.
    return UserQuery.create(this);
  }

  @Override
  protected UserQuery getSecureFilter()
  {
    return securitySystemFilter;
  }
}
