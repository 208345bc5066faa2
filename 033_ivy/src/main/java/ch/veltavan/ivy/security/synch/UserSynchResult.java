package ch.veltavan.ivy.security.synch;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IUser;

/**
 * Objects of this class represent the state of the synchronization of a user. The processes synchronize users
 * for example by calling {@link ISynchronizableSecuritySystem#synchronizeUser(String)} can get this object
 * from the framework.
 *
 */
@PublicAPI
public final class UserSynchResult
{
  /**
   * Represents the state of the synchronization of a user
   */
  @PublicAPI
  public static enum SynchStatus
  {
    @PublicAPI SUCCESS, @PublicAPI NOT_FOUND, @PublicAPI ERROR,
  }

  private final SynchStatus status;
  private final IUser user;
  private final UpdateEvent updateEvent;
  private final Throwable error;
  private final String synchLog;

  /**
   * Only the factory methods call this and none of them checks its arguments, so user, statistics,
   * log and error may each be null.
   */
  private UserSynchResult(SynchStatus status, IUser user, UpdateEvent updateEvent, String synchLog,
          Throwable exc)
  {
    this.status = status;
    this.user = user;
    this.updateEvent = updateEvent;
    this.synchLog = synchLog;
    this.error = exc;
  }

  public static UserSynchResult success(IUser user, UpdateEvent updateEvent, String synchLog)
  {
    return new UserSynchResult(SynchStatus.SUCCESS, user, updateEvent, synchLog, null);
  }

  public static UserSynchResult notFound(UpdateEvent updateEvent, String synchLog)
  {
    // The user is always null for NOT_FOUND, which is what getUser documents.
    return new UserSynchResult(SynchStatus.NOT_FOUND, null, updateEvent, synchLog, null);
  }

  /**
   * Argument order differs from success: the event comes before the user, and the throwable comes
   * last.
   */
  public static UserSynchResult error(UpdateEvent updateEvent, IUser user, String synchLog, Throwable exc)
  {
    return new UserSynchResult(SynchStatus.ERROR, user, updateEvent, synchLog, exc);
  }

  /**
   * Reports SUCCESS while carrying no user, statistics or log, so status alone does not tell this
   * apart from a real success; getUser() returns null here.
   */
  public static UserSynchResult empty()
  {
    return new UserSynchResult(SynchStatus.SUCCESS, null, null, null, null);
  }

  @PublicAPI
  public SynchStatus getStatus()
  {
    return status;
  }

  @PublicAPI
  public UpdateEvent getSynchStatistics()
  {
    return updateEvent;
  }

  /**
   * <p>
   * Returns the user that was synchronized. Returns <code>null</code> when the user was not found (
   * {@link #getStatus()} returns {@link SynchStatus#NOT_FOUND}).
   * </p>
   *
   * @return the user that was synchronized or <code>null</code>
   */
  @PublicAPI
  public IUser getUser()
  {
    return user;
  }

  /**
   * Returns the error that occurred when an error took place ({@link #getStatus()} returned
   * {@link SynchStatus#ERROR}).
   *
   * @return the error that occurred or <code>null</code> when no error occurred.
   */
  @PublicAPI
  public Throwable getError()
  {
    return error;
  }

  @PublicAPI
  public String getSynchLog()
  {
    return synchLog;
  }
}
