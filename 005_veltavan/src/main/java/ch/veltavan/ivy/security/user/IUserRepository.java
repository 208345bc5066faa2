package ch.veltavan.ivy.security.user;

import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.query.IUserQueryExecutor;
import ch.veltavan.ivy.security.query.UserQuery;

/**
 * Gives access to the users of a security context.
 */
public interface IUserRepository {

  /**
   * @param userName the name of the new user
   * @return the new user
   */
  IUser create(String userName);

  /**
   * @param userName the name of the new user
   * @param password the password of the new user
   * @return the new user
   */
  IUser create(String userName, String password);

  /**
   * @param newUser the values of the new user
   * @return the new user
   */
  IUser create(NewUser newUser);

  /**
   * @param userName the name of the user to delete
   */
  void delete(String userName);

  /**
   * @param userName the name of the user
   * @return the user, or null if there is none with this name
   */
  IUser find(String userName);

  /**
   * Like {@link #find(String)}, but a user that is not known yet is looked up in the identity
   * provider of the security context and taken over from there.
   * @param userName the name of the user
   * @return the user, or null if neither the security context nor its identity provider knows it
   */
  IUser findWithExternalLookup(String userName);

  /**
   * @param userId the id of the user
   * @return the user, or null if there is none with this id
   */
  IUser find(long userId);

  /**
   * @param securityMemberId the security member id of the user
   * @return the user, or null if there is none with this id
   */
  IUser findById(String securityMemberId);

  /**
   * @return the system user
   */
  IUser system();

  /**
   * @return all users, page by page
   */
  IPagedResult<IUser> paged();

  /**
   * @param pageSize the number of users of a page
   * @return all users, page by page
   */
  IPagedResult<IUser> paged(int pageSize);

  /**
   * @return a new query on the users
   */
  UserQuery query();

  /**
   * @return the executor of user queries
   */
  IUserQueryExecutor queryExecutor();

  /**
   * @return the number of users
   */
  long count();
}
