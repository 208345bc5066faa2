package ch.veltavan.ivy.security.synch;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IUser;

/**
 * Result informations of a user synch process. The result informations are capsulated
 * inside this class.
 * 
 *
 */
@PublicAPI
public interface UserSynchResult
{
  /**
   * Describes how the synch proceeded based on a {@link ExternalUser} generated from username.
   * This is the successful, not found or error state.
   * 
   * @return the synch status
   */
  @PublicAPI
  SynchStatus getStatus();

  /**
   * Gets the result of the external (directory based) synchronisation
   * @return status; <code>null</code>, if no enrichment happened
   */
  @PublicAPI
  UpdateEvent getSynchStatistics();

  /**
   * @return the updated user, this might be <code>null</code> when no user was synchronized
   */
  @PublicAPI
  IUser getUser();

  /**
   * An optional error cause
   * @return error cause or <code>null</code>
   */
  @PublicAPI
  Throwable getError();

  /**
   * An optional log message of the synchronisation process
   * @return log or null
   */
  @PublicAPI
  String getSynchLog();

  /**
   * Describes the possible outcome of a synch process
   *
   */
  @PublicAPI
  public enum SynchStatus
  {
    /**
     * The synch process finished successfully. The user entity is available by 
     * {@link #getUser()}.
     */
    @PublicAPI
    SUCCESS,

    /**
     * The synch process did not find a user considering the
     * {@link UserSynchConfigRecord} based on a given username.
     */
    @PublicAPI
    NOT_FOUND,

    /**
     * The synch process failed with a technical error.
     * The error information is available by
     * {@link #getError()}.
     */
    @PublicAPI
    ERROR
  }
}
