/*
 * Counts the outcome of one synchronization run: users analyzed, added, updated and deleted, and
 * users added to or removed from roles. After every change it sends an UpdateEvent that wraps this
 * object to the publisher's listeners, so they can read the current counts through the getters.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.security.internal.jndi.synch.SynchronizationEventPublisher;
import ch.veltavan.ivy.security.synch.UpdateEvent;

public class UserUpdateStatistic
{
  private int userAdded = 0;
  private int userDeleted = 0;
  private int analyzedUserCount = 0;
  private int userUpdated = 0;
  private int usersAddedToRole = 0;
  private int usersRemovedFromRole = 0;
  private SynchronizationEventPublisher publisher;

  public UserUpdateStatistic(SynchronizationEventPublisher publisher)
  {
    this.publisher = publisher;
    // Publishes once at construction, so listeners see the all-zero starting counts. A null
    // publisher makes this throw a NullPointerException.
    publishUpdate();
  }

  public int getUserAdded()
  {
    return userAdded;
  }

  /**
   * Called after each single increment, so every counter change produces exactly one event; for
   * example, three increaseUserAdded calls give three events.
   */
  private void publishUpdate()
  {
    publisher.statisticUpdated(new UpdateEvent(this));
  }

  public void increaseUserAdded()
  {
    this.userAdded++;
    publishUpdate();
  }

  public int getUserCount()
  {
    return this.analyzedUserCount;
  }

  public void increaseUserCount()
  {
    this.analyzedUserCount++;
    publishUpdate();
  }

  public int getUserDeleted()
  {
    return userDeleted;
  }

  public void increaseUserDeleted()
  {
    this.userDeleted++;
    publishUpdate();
  }

  public int getUserUpdated()
  {
    return userUpdated;
  }

  public void increaseUserUpdated()
  {
    this.userUpdated++;
    publishUpdate();
  }

  public int getUsersAddedToRole()
  {
    return usersAddedToRole;
  }

  public void increaseUsersAddedToRole()
  {
    this.usersAddedToRole++;
    publishUpdate();
  }

  public int getUsersRemovedFromRole()
  {
    return usersRemovedFromRole;
  }

  public void increaseUsersRemovedFromRole()
  {
    this.usersRemovedFromRole++;
    publishUpdate();
  }

}
