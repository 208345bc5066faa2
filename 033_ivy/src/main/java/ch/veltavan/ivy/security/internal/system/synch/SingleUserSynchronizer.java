/*
 * Synchronizes one user by name and returns a UserSynchResult instead of throwing. If the reader
 * has no identity for the name, a stored user with that name is disabled and a not-found result is
 * given. Otherwise the stored user is found and updated, or created, and then its roles are
 * updated. Every result carries an UpdateEvent built from the counters and the text of the log,
 * and LogCreator turns the counters into a bracketed suffix that gives duration, result and
 * trigger.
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
import ch.veltavan.ivy.security.synch.UpdateEvent;
import ch.veltavan.ivy.security.synch.UserSynchResult;
import ch.veltavan.ivy.security.synch.UserUpdateStatistic;

public class SingleUserSynchronizer
{
  private final ISecurityContextInternal securityContext;
  private final SingleUserReader identityReader;
  private final SynchLog log;
  /**
   * Appears as "triggeredBy" in every message that this class logs.
   */
  private final String synchReason;

  public SingleUserSynchronizer(ISecurityContextInternal securityContext, SingleUserReader identityReader,
          SynchLog log, String synchReason)
  {
    this.securityContext = securityContext;
    this.identityReader = identityReader;
    this.log = log;
    this.synchReason = synchReason;
  }
  
  public UserSynchResult execute(String userName)
  {
    UserUpdateStatistic stats = new UserUpdateStatistic();
    var name = securityContext.config().name();
    try
    {
      SynchContext ctx = new SynchContext(securityContext, log, stats);
      IUser user = new Executor(ctx, userName).synch();
      
      // synch returns null when the reader had no identity for the name, or when creation yielded
      // no user, and both cases are reported as not found.
      if (user==null)
      {
        log.warn("Could not synchronize user '"+userName+"' of security system '"+name+"' because the user was not found "
                + new LogCreator(stats, "aborted").message());
        return UserSynchResult.notFound(new UpdateEvent(stats), log.asString());
      }
      else
      {
        String internalUserName = user.getName();
        log.info("Synchronization of user '"+internalUserName+"' of security system '"+name+"' finished "
                + new LogCreator(stats, "up-to-date").message());
        return UserSynchResult.success(user, new UpdateEvent(stats), log.asString());
      }
    }
    catch (RuntimeException ex)
    {
      log.error("Could not synchronize user '"+userName+"' of security system '"+name
              + "' because there was an error [triggeredBy: "+synchReason+"]", ex);
      // An error result carries no user, and the log text already includes the error entry written
      // just above.
      return UserSynchResult.error(new UpdateEvent(stats), null, log.asString(), ex);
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
      // Without an identity there is nothing to match, so the stored user is looked up directly by
      // the given name instead of through UserFindOperation.
      UserIdentity userIdentity = identityReader.get(new SingleUserContext(securityContext, userName));

      if (userIdentity == null)
      {
        IUser dbUser = securityContext.users().find(userName);
        if (dbUser != null)
        {
          disableUser(dbUser);
        }
        return null;
      }

      // Users are created without any check of the ImportUsers setting that the scheduled run
      // applies.
      IUser dbUser = findUser(userIdentity);

      if (dbUser == null)
      {
        dbUser = createUser(userIdentity);
      }
      else
      {
        updateUser(userIdentity, dbUser);
      }

      if (dbUser != null)
      {
        updateRoles(userIdentity, dbUser);
      }
      // Reached only when an identity exists, so a not-found run leaves the analyzed count at 0.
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
      return "[duration: "+stats.getCurrentExecutionTime()+"ms"
              + ", result: "+result()
              + ", triggeredBy: "+synchReason+"]";
    }
    
    /**
     * The first matching rule wins, so creating a user that was also added to a role gives
     * "created" and not "updated".
     */
    private String result()
    {
      if (stats.getUserImported() > 0)
      {
        return "created";
      }
      else if (stats.getUserDisabled() > 0)
      {
        return "disabled";
      }
      else if (stats.getUserUpdated() > 0
              || stats.getUsersAddedToRole() > 0
              || stats.getUsersRemovedFromRole() > 0)
      {
        return "updated";
      }
      return defaultResult;
    }
  }

}
