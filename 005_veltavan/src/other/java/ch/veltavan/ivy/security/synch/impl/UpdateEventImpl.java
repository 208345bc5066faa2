/*
 * Copies the six counters of a UserUpdateStatistic when it is built and keeps the statistic itself
 * for stats().
 */
package ch.veltavan.ivy.security.synch.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.synch.UpdateEvent;
import ch.veltavan.ivy.security.synch.UserUpdateStatistic;

public class UpdateEventImpl implements UpdateEvent {

  private final UserUpdateStatistic stats;
  private final int added;
  private final int disabled;
  private final int analyzed;
  private final int updated;
  private final int addedToRole;
  private final int removedFromRole;

  /**
   * stats is passed to API.checkNotNull before any read. Counts read here do not follow later
   * increments on a mutable statistic, while stats() does, so the two views can differ.
   */
  public UpdateEventImpl(UserUpdateStatistic stats) {
    API.checkNotNull(stats, "statistic");
    this.stats = stats;
    // The added count comes from the imported counter.
    this.added = stats.getUserImported();
    this.disabled = stats.getUserDisabled();
    this.analyzed = stats.getUserAnalyzed();
    this.updated = stats.getUserUpdated();
    this.addedToRole = stats.getUsersAddedToRole();
    this.removedFromRole = stats.getUsersRemovedFromRole();
  }

  @Override
  public int getAddedCount() {
    return added;
  }

  @Override
  public int getDisabledCount() {
    return disabled;
  }

  @Override
  public int getAnalyzedCount() {
    return analyzed;
  }

  @Override
  public int getUpdatedCount() {
    return updated;
  }

  @Override
  public int getAddedToRole() {
    return addedToRole;
  }

  @Override
  public int getRemovedFromRole() {
    return removedFromRole;
  }

  @Override
  public UserUpdateStatistic stats() {
    return stats;
  }

}
