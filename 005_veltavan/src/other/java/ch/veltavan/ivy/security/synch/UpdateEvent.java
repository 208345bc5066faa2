package ch.veltavan.ivy.security.synch;

import ch.veltavan.api.PublicAPI;

/**
 * Describes an synchronisation update action for one or multiple user
 *
 */
@PublicAPI
public interface UpdateEvent
{
  /**
   * @return amount of added users
   */
  @PublicAPI
  int getAddedCount();
  
  /**
   * @return amount of disabled users
   */
  @PublicAPI
  int getDisabledCount();
  
  /**
   * @return amount of analyzed users
   */
  @PublicAPI
  int getAnalyzedCount();
  
  /**
   * @return Amount of updated users
   */
  @PublicAPI
  int getUpdatedCount();
  
  /**
   * @return Amount of users added to Roles
   */
  @PublicAPI
  int getAddedToRole();
  
  /**
   * @return Amount of users removed from Roles
   */
  @PublicAPI
  int getRemovedFromRole();

  /**
   * Gets the generic statistic
   * @return statistics
   */
  UserUpdateStatistic stats();
}
