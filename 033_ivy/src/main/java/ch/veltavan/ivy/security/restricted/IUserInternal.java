package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.IUser;

/**
 * Public security API defined by {@link ch.veltavan.ivy.security.IUser}
 * 
 * Additional Non public security API, like test user management, can be accessed via this interface
 */
public interface IUserInternal extends IUser
{
  /**
   * Checks whether this user is a test user.
   * 
   * @return true if this user is a test user.
   */
  boolean isTestUser();
}
