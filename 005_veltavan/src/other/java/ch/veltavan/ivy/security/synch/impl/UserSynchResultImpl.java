/*
 * Immutable outcome of one user synch. Instances come only from the four static factories, each of
 * which sets the status and decides which fields stay null.
 */
package ch.veltavan.ivy.security.synch.impl;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.synch.UpdateEvent;
import ch.veltavan.ivy.security.synch.UserSynchResult;

public final class UserSynchResultImpl implements UserSynchResult {

  private final SynchStatus status;
  private final IUser user;
  private final UpdateEvent updateEvent;
  private final Throwable error;
  private final String synchLog;

  /**
   * The log comes before the throwable here, unlike the argument order of error().
   */
  private UserSynchResultImpl(SynchStatus status, IUser user, UpdateEvent updateEvent, String synchLog,
          Throwable exc) {
    this.status = status;
    this.user = user;
    this.updateEvent = updateEvent;
    this.synchLog = synchLog;
    this.error = exc;
  }

  public static UserSynchResultImpl success(IUser user, UpdateEvent updateEvent, String synchLog) {
    return new UserSynchResultImpl(SynchStatus.SUCCESS, user, updateEvent, synchLog, null);
  }

  /**
   * No user is carried, so getUser returns null.
   */
  public static UserSynchResultImpl notFound(UpdateEvent updateEvent, String synchLog) {
    return new UserSynchResultImpl(SynchStatus.NOT_FOUND, null, updateEvent, synchLog, null);
  }

  /**
   * Unlike the other factories, the update event comes first, and a user may still be attached to
   * a failed result.
   */
  public static UserSynchResultImpl error(UpdateEvent updateEvent, IUser user, String synchLog, Throwable error) {
    return new UserSynchResultImpl(SynchStatus.ERROR, user, updateEvent, synchLog, error);
  }

  /**
   * Reports SUCCESS with every field null, so callers cannot assume that SUCCESS means getUser or
   * getSynchStatistics is non-null.
   */
  public static UserSynchResultImpl empty() {
    return new UserSynchResultImpl(SynchStatus.SUCCESS, null, null, null, null);
  }

  @Override
  public SynchStatus getStatus() {
    return status;
  }

  @Override
  public UpdateEvent getSynchStatistics() {
    return this.updateEvent;
  }

  @Override
  public IUser getUser() {
    return user;
  }

  @Override
  public Throwable getError() {
    return this.error;
  }

  @Override
  public String getSynchLog() {
    return this.synchLog;
  }

}
