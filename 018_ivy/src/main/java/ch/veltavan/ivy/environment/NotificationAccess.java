package ch.veltavan.ivy.environment;

import ch.veltavan.api.PublicAPI;

/**
 * This API provides access to the notifications
 * for the current user.
 * 
 * <p>
 * Use cases
 * <ul>
 * <li>number of notifications to be displayed</li>
 * </ul>
 * </p>
 *
 */
@PublicAPI
public interface NotificationAccess
{
  /**
   * the number of notifications for the current user.
   * 
   * @return number of notifications 
   */
  @PublicAPI
  long count();
}
