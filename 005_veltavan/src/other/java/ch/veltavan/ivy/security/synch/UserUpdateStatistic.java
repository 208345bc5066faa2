package ch.veltavan.ivy.security.synch;

/**
 * Counters of one synch run. UpdateEventImpl copies the counts once, but the execution time keeps
 * growing with every read.
 */
public interface UserUpdateStatistic
{

  /**
   * Length of synch process
   * @return milliseconds
   */
  long getCurrentExecutionTime();

  /**
   * @return amount of users synchronized
   */
  int getUserImported();

  /**
   * All users matching the selections
   * @return size
   */
  int getUserCount();

  /**
   * including invalid, disabled ..
   * @return processed users
   */
  int getUserAnalyzed();

  /**
   * Disabled users
   * @return count
   */
  int getUserDisabled();

  /**
   * users that modify the session data
   * @return count
   */
  int getUserUpdated();

  /**
   * Users added to group
   * @return number 
   */
  int getUsersAddedToRole();
  
  /**
   * Users removed from group
   * @return number 
   */
  int getUsersRemovedFromRole();
}
