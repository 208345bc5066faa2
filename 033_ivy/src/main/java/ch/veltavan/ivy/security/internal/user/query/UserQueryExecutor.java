/*
 * Creates user query executors that each carry a fixed secure filter, which the base class can
 * read through getSecureFilter(). The global variant only excludes the user named SYSTEM. The
 * security system variant also limits results to one security system id.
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
   * Built once and shared by both factory methods; excludes the user named SYSTEM.
   */
  private static final UserQuery systemUserFilter = UserQuery.create().where().name().isNotEqual("SYSTEM");
  private final UserQuery securitySystemFilter;

  public static UserQueryExecutor createGlobalExecutor(
          IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider)
  {
    return new UserQueryExecutor(classPersistencyService, businessObjectProvider, systemUserFilter);
  }

  public static UserQueryExecutor createSecuritySystemExecutor(long securitySystemId,
          IClassPersistencyService<UserData> classPersistencyService,
          IPersistentClientObjectProvider<UserData, ? extends IUser> businessObjectProvider)
  {
    // Joins the id equality and the SYSTEM exclusion with and, so both conditions must hold.
    var securitySystemFilter = UserQuery.create().where().securitySystemId().isEqual(securitySystemId).and(systemUserFilter);
    return new UserQueryExecutor(classPersistencyService, businessObjectProvider, securitySystemFilter);
  }

  /**
   * Private, so instances come only from the two factory methods and always receive one of their
   * filters.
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
    return UserQuery.create(this);
  }

  @Override
  protected UserQuery getSecureFilter()
  {
    return securitySystemFilter;
  }

}
