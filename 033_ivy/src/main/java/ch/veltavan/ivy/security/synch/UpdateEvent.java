package ch.veltavan.ivy.security.synch;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

/**
 * Status of last synch job.
 */
@PublicAPI
public class UpdateEvent
{
  private final UserUpdateStatistic stats;
  private final int added;
  private final int disabled;
  private final int analyzed;
  private final int updated;
  private final int addedToRole;
  private final int removedFromRole;

  /**
   * Copies the counters when constructed, so increments made to the statistic afterwards show up
   * through stats() but not through the count getters.
   */
  public UpdateEvent(UserUpdateStatistic stats)
  {
    // A null statistic is rejected here, so stats() never returns null.
    API.checkNotNull(stats, "statistic");
    this.stats = stats;
    added = stats.getUserImported();
    disabled = stats.getUserDisabled();
    analyzed = stats.getUserAnalyzed();
    updated = stats.getUserUpdated();
    addedToRole = stats.getUsersAddedToRole();
    removedFromRole = stats.getUsersRemovedFromRole();
  }

  /**
   * @return number of user added
   */
  @PublicAPI
  public int getAddedCount()
  {
    return added;
  }

  /**
   * @return number of disabled user
   */
  @PublicAPI
  public int getDisabledCount()
  {
    return disabled;
  }

  /**
   * @return number of analyzed user
   */
  @PublicAPI
  public int getAnalyzedCount()
  {
    return analyzed;
  }

  /**
   * @return number of updated user
   */
  @PublicAPI
  public int getUpdatedCount()
  {
    return updated;
  }

  /**
   * @return number of user that where added to roles
   */
  @PublicAPI
  public int getAddedToRole()
  {
    return addedToRole;
  }

  /**
   * @return number of user that are removed from roles
   */
  @PublicAPI
  public int getRemovedFromRole()
  {
    return removedFromRole;
  }

  /**
   * Returns the live statistic, not a copy, so its values can differ from the counts captured at
   * construction.
   */
  public UserUpdateStatistic stats()
  {
    return stats;
  }
}
