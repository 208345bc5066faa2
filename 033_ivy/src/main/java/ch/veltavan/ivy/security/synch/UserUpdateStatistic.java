package ch.veltavan.ivy.security.synch;

/**
 * Stores the statistics for the user update process
 *
 */
public class UserUpdateStatistic
{
  /**
   * Set once in the constructor; getCurrentExecutionTime measures from this point.
   */
  private final long startTime;

  /**
   * userCount is only ever set from outside, while userAnalyzed grows by one per
   * increaseUserAnalyzed call, so the two need not agree.
   */
  private int userCount;
  private int userAnalyzed;
  private int userImported;
  private int userDisabled;

  /**
   * All counters use plain ++ without synchronization, so an instance shared between threads needs
   * outside locking to keep its counts exact.
   */
  private int userUpdated;
  private int usersAddedToRole;
  private int usersRemovedFromRole;

  /** @return the number of imported user (can be 0) */
  public int getUserImported()
  {
    return userImported;
  }

  /** Increase number of imported user */
  public void increaseUserImported()
  {
    ++userImported;
  }

  /** Set number of total users */
  public void setUserCount(int newUserCount)
  {
    userCount = newUserCount;
  }

  /** @return the number of total user in the user database */
  public int getUserCount()
  {
    return userCount;
  }

  /** @return the number of analyzed user */
  public int getUserAnalyzed()
  {
    return userAnalyzed;
  }

  /** Increase number of analyzed user */
  public void increaseUserAnalyzed()
  {
    ++userAnalyzed;
  }

  /** @return the number of user set to disabled (can be 0) */
  public int getUserDisabled()
  {
    return userDisabled;
  }

  /** Increase number of disabled user */
  public void increaseUserDisabled()
  {
    ++userDisabled;
  }

  /** @return the number of updated user (can be 0) */
  public int getUserUpdated()
  {
    return userUpdated;
  }

  public UserUpdateStatistic()
  {
    startTime = System.currentTimeMillis();
  }

  /** Increase the number of updated user */
  public void increaseUserUpdated()
  {
    ++userUpdated;
  }

  /** @return the number of users that where added to a role (can be 0) */
  public int getUsersAddedToRole()
  {
    return usersAddedToRole;
  }

  /** Increase the number of users that where added to a role */
  public void increaseUsersAddedToRole()
  {
    ++usersAddedToRole;
  }

  /** @return the number of users that where removed from a role (can be 0) */
  public int getUsersRemovedFromRole()
  {
    return usersRemovedFromRole;
  }

  /** Increase the number of users that where removed from a role */
  public void increaseUsersRemovedFromRole()
  {
    ++usersRemovedFromRole;
  }

  /**
   * Returns the time needed up to now
   * 
   * @return time difference of the execution time
   */
  public long getCurrentExecutionTime()
  {
    // Wall-clock milliseconds since construction, e.g. created at 1000 and called at 4500 gives
    // 3500.
    return System.currentTimeMillis() - startTime;
  }
}
