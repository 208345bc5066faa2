package ch.veltavan.ivy.security.user;

import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.IUser;

/**
 * Lists the users of a role.
 */
public interface IRoleUsers {

  /**
   * @return the users that the role is assigned to directly, page by page
   */
  IPagedResult<IUser> assignedPaged();

  /**
   * @param pageSize the number of users of a page
   * @return the users that the role is assigned to directly, page by page
   */
  IPagedResult<IUser> assignedPaged(int pageSize);

  /**
   * @return the users that own the role, directly or through a member role, page by page
   */
  IPagedResult<IUser> allPaged();

  /**
   * @param pageSize the number of users of a page
   * @return the users that own the role, directly or through a member role, page by page
   */
  IPagedResult<IUser> allPaged(int pageSize);
}
