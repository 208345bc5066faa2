package ch.veltavan.ivy.security.synch;

import ch.veltavan.api.PublicAPI;

/**
 * <p>
 * Optional interface for {@link ISecuritySystem} providers.
 * </p>
 *
 * The provider should implement this interface if it can synchronize all users of the connected user management system to the ivy database.
 * This is usually the case if the provider can query all users of his system in memory.<br>
 * It cannot be implemented if it would be to costly to import all users (for example, if there are thousands of users).
 *
 */
@PublicAPI
public interface ISynchronizableSecuritySystem
{
  /**
   * This is the entry point for starting the scan and synch of users.
   *
   */
  @PublicAPI
  void triggerSynchronization();

  /**
   * Checks if synchronization is currently running
   *
   * @return true when there is a synch job with status "running"
   */
  @PublicAPI
  boolean isSynchronizationRunning();

  /**
   * Synchronize a single user given by the identifier with the user data of the connected user management
   * system.
   * <p>
   * If the identifier was not found in the connected user management system, the corresponding user should
   * be disabled and not be deleted.
   * </p>
   *
   * @param identifier A {@link String} (mostly a GUID) of a user
   * @return a {@link UserSynchResult} containing the user and a {@link UserSynchResult.SynchStatus status}
   */
  @PublicAPI
  UserSynchResult synchronizeUser(String identifier);
}
