/*
 * Runs user queries and creates new user queries tied to this executor.
 */
package ch.veltavan.ivy.security.query;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.security.IUser;

@PublicAPI
public interface IUserQueryExecutor extends IQueryExecutor<IUser>
{
  @PublicAPI
  UserQuery createUserQuery();
}
