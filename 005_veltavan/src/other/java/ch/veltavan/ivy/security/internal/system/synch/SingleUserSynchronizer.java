/*
 * Synchronizes one user, looked up by name, from the single-user identity reader. If no identity
 * is found, a stored user with that name is disabled. Otherwise the user is created or updated and
 * its roles are synchronized. The outcome is returned, never thrown, as a not-found, success or
 * error result that carries the statistics and the accumulated log text. LogCreator appends
 * duration, outcome and trigger reason to the final log line.
 */
package ch.veltavan.ivy.security.internal.system.synch;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserContext;
import ch.veltavan.ivy.security.identity.spi.reader.single.SingleUserReader;
import ch.veltavan.ivy.security.internal.system.synch.operations.DisableUserOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.RoleUpdateOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.UserCreateOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.UserFindOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.UserUpdateOperation;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.synch.UserSynchResult;
import ch.veltavan.ivy.security.synch.UserUpdateStatistic;
import ch.veltavan.ivy.security.synch.impl.UpdateEventImpl;
import ch.veltavan.ivy.security.synch.impl.UserSynchResultImpl;
import ch.veltavan.ivy.security.synch.impl.UserUpdateStatisticImpl;

public class SingleUserSynchronizer
{
  private final ISecurityContextInternal securityContext;
  private final SingleUserReader identityReader;
  private final SynchLog log;
  private final String synchReason;

  public SingleUserSynchronizer(ISecurityContextInternal securityContext, SingleUserReader identityReader, SynchLog log, String synchReason)
  {
    this.securityContext = securityContext;
    this.identityReader = identityReader;
    this.log = log;
    this.synchReason = synchReason;
  }

  /**
   * Each result captures log.asString() after the final message, so the returned text includes
   * that message.
   */
  public UserSynchResult execute(String userName)
  {
    var stats = new UserUpdateStatisticImpl();
    var name = securityContext.config().name();
    try
    {
      var ctx = new SynchContext(securityContext, log, stats);
      IUser user = new Executor(ctx, userName).synch();
      // Null means the reader found no identity, even when a stored user was just disabled. In
      // that case LogCreator reports "disabled" instead of "aborted".
      if (user == null)
      {
        log.warn("Could not synchronize user '" + userName + "' of security system '" + name + "' because the user was not found " + new LogCreator(stats, "aborted").message());
        return UserSynchResultImpl.notFound(new UpdateEventImpl(stats), log.asString());
      }
      // The stored user's name is logged, which can differ from the requested userName.
      String internalUserName = user.getName();
      log.info("Synchronization of user '" + internalUserName + "' of security system '" + name + "' finished " + new LogCreator(stats, "up-to-date").message());
      return UserSynchResultImpl.success(user, new UpdateEventImpl(stats), log.asString());
    }
    catch (RuntimeException ex)
    {
      // Runtime errors are logged together with the trigger reason and turned into an error result
      // instead of propagating.
      log.error("Could not synchronize user '" + userName + "' of security system '" + name + "' because there was an error [triggeredBy: " + synchReason + "]", ex);
      return UserSynchResultImpl.error(new UpdateEventImpl(stats), null, log.asString(), ex);
    }

  }

  private final class Executor
  {
    private final SynchContext ctx;
    private final String userName;

    private Executor(SynchContext ctx, String userName)
    {
      this.ctx = ctx;
      this.userName = userName;
    }

    private IUser synch()
    {
      var userIdentity = identityReader.get(new SingleUserContext(securityContext, userName));
      if (userIdentity == null)
      {
        // Without an identity there is nothing to match on, so the stored user is looked up
        // directly by the requested name.
        var dbUser = securityContext.users().find(userName);
        if (dbUser != null)
        {
          disableUser(dbUser);
        }
        return null;
      }

      // Unlike the all-users path, creation here does not check the onSchedule importUsers
      // setting.
      var dbUser = findUser(userIdentity);
      if (dbUser == null)
      {
        dbUser = createUser(userIdentity);
      }
      else
      {
        updateUser(userIdentity, dbUser);
      }
      // Roles are only synchronized when a stored user exists after creation or update.
      if (dbUser != null)
      {
        updateRoles(userIdentity, dbUser);
      }
      // Counted only when an identity was found. The not-found path returns before this line.
      ctx.stats().increaseUserAnalyzed();
      return dbUser;
    }

    private IUser findUser(UserIdentity userIdentity)
    {
      return new UserFindOperation(ctx).execute(userIdentity);
    }

    private void updateUser(UserIdentity userIdentity, IUser dbUser)
    {
      new UserUpdateOperation(ctx).execute(dbUser, userIdentity);
    }

    private IUser createUser(UserIdentity userIdentity)
    {
      return new UserCreateOperation(ctx).execute(userIdentity);
    }

    private void disableUser(IUser dbUser)
    {
      new DisableUserOperation(ctx).execute(dbUser);
    }

    private void updateRoles(UserIdentity userIdentity, IUser dbUser)
    {
      new RoleUpdateOperation(ctx).execute(dbUser, userIdentity);
    }

  }

  private final class LogCreator
  {
    private final UserUpdateStatistic stats;
    private final String defaultResult;

    private LogCreator(UserUpdateStatistic stats, String defaultResult)
    {
      this.stats = stats;
      this.defaultResult = defaultResult;
    }

    private String message()
    {
      return "[duration: "+stats.getCurrentExecutionTime()+"ms, result: "+result()+", triggeredBy: "+synchReason+"]";
    }

    /**
     * Checks run in priority order: created, then disabled, then updated, then the default. A new
     * user who was also added to roles therefore reports "created". A successful run with no
     * changes reports "up-to-date".
     */
    private String result()
    {
      if (stats.getUserImported() > 0)
      {
        return "created";
      }
      if (stats.getUserDisabled() > 0)
      {
        return "disabled";
      }
      if (stats.getUserUpdated() > 0 ||
              stats.getUsersAddedToRole() > 0 ||
              stats.getUsersRemovedFromRole() > 0)
      {
        return "updated";
      }
      return defaultResult;
    }
  }
}
