/*
 * Mutable counters for one synch run: the process calls the increase methods and setUserCount, and
 * readers such as UpdateEventImpl see the totals at the moment they read them.
 */
package ch.veltavan.ivy.security.synch.impl;

import ch.veltavan.ivy.security.synch.UserUpdateStatistic;

public class UserUpdateStatisticImpl implements UserUpdateStatistic {

  /**
   * Set at construction, so execution time counts from object creation, not from any later start
   * of work.
   */
  private final long startTime = System.currentTimeMillis();

  /**
   * Not derived from the other counters; it stays 0 unless setUserCount is called.
   */
  private int userCount;
  private int userAnalyzed;
  private int userImported;
  private int userDisabled;
  private int userUpdated;
  private int usersAddedToRole;
  private int usersRemovedFromRole;

  @Override
  public int getUserImported() {
    return userImported;
  }

  public void increaseUserImported() {
    this.userImported++;
  }

  public void setUserCount(int newUserCount) {
    this.userCount = newUserCount;
  }

  @Override
  public int getUserCount() {
    return userCount;
  }

  @Override
  public int getUserAnalyzed() {
    return userAnalyzed;
  }

  public void increaseUserAnalyzed() {
    this.userAnalyzed++;
  }

  @Override
  public int getUserDisabled() {
    return userDisabled;
  }

  public void increaseUserDisabled() {
    this.userDisabled++;
  }

  @Override
  public int getUserUpdated() {
    return userUpdated;
  }

  public void increaseUserUpdated() {
    this.userUpdated++;
  }

  @Override
  public int getUsersAddedToRole() {
    return usersAddedToRole;
  }

  public void increaseUsersAddedToRole() {
    this.usersAddedToRole++;
  }

  @Override
  public int getUsersRemovedFromRole() {
    return usersRemovedFromRole;
  }

  public void increaseUsersRemovedFromRole() {
    this.usersRemovedFromRole++;
  }

  @Override
  public long getCurrentExecutionTime() {
    // Recomputed on each call and never frozen: created at 1000 ms and read at 3500 ms gives 2500,
    // and a later read gives more.
    return System.currentTimeMillis() - startTime;
  }

}
