/*
 * Synchronizes every user that the identity reader delivers with the users stored for one security
 * system, and returns the counters of the run. execute creates one SynchContext that shares the
 * log and a UserUpdateStatistic, and confirms pending user-limit licence events. The inner
 * Executor then creates or updates each delivered user, updates that user's roles, and afterwards
 * disables the stored users the reader no longer returned. A RuntimeException is logged and
 * rethrown, and configuration problems are logged as a warning whether or not the run succeeded.
 */
package ch.veltavan.ivy.security.internal.system.synch;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersContext;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.system.synch.operations.DisableUserOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.RoleUpdateOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.UserCreateOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.UserFindOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.UserUpdateOperation;
import ch.veltavan.ivy.security.internal.system.synch.operations.UsersFindOperation;
import ch.veltavan.ivy.security.synch.UserUpdateStatistic;
import ch.veltavan.licence.LicenceEventManager;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AllUsersSynchronizer
{
  private final SecurityContext securityContext;
  private final AllUsersReader identityReader;
  private final SynchLog log;
  /**
   * May be null, in which case logConfigProblems returns without analyzing anything.
   */
  private final Configurator configurator;

  public AllUsersSynchronizer(SecurityContext securityContext, AllUsersReader identityReader,
          SynchLog log, Configurator configurator)
  {
    this.securityContext = securityContext;
    this.identityReader = identityReader;
    this.log = log;
	this.configurator = configurator;
  }

  /**
   * The finally block runs after a failure too, so config problems are reported with whatever
   * counters the run reached before it threw.
   */
  public UserUpdateStatistic execute()
  {
    String name = securityContext.config().name();
    UserUpdateStatistic stats = new UserUpdateStatistic();
    try
    {
      log.info("Start synchronizing users of security system '"+name+"'");
      SynchContext ctx = new SynchContext(securityContext, log, stats);
      // Confirms every unconfirmed licence event for the "server.users.limit" parameter under the
      // name "UserSynchronizer", before any user is read.
      confirmUnconfirmedLicenseEvents();
      new Executor(ctx).synch();
      log.info("User synchronization of security system '"+name+"' finished");
	  log.info(toLog(stats));
      return stats;
    }
    catch (RuntimeException ex)
    {
      log.error("User synchronization of security system '"+name+"' failed", ex);
      throw ex;
    }
    finally
    {
		logConfigProblems(stats);
    }
  }

  /**
   * Builds one numbered warning, for example two problems and a user count of 0 give the "No users
   * found" header, then "1. <first>" and "2. <second>", each on its own line.
   */
  private void logConfigProblems(UserUpdateStatistic statistic) {
	if (configurator == null)
		return;

	List<String> problems = configurator.analyze(securityContext.config().identity());
	if (problems.isEmpty())
		return;

	StringBuilder builder = new StringBuilder();
	// The user count is set only after the reader returns, so a run that failed while reading
	// still counts 0 users and gets the "No users found" header.
	if (statistic.getUserCount()==0) {
		builder.append("No users found to import. The following problems might be the cause:").append("\n");
	} else {
		builder.append("Users were imported. However, the following configuration problems were found:").append("\n");
	}
	int count=1;
	for (String problem:problems) {
		builder.append(count).append(". ").append(problem).append("\n");
		count++;
	}
	log.warn(builder.toString());
  }  

  private static void confirmUnconfirmedLicenseEvents()
  {
    LicenceEventManager.getInstance()
      .getUnconfirmedLicenceEvents().stream()
      .filter(e -> "server.users.limit".equals(e.getLicenceParameter()))
      .forEach(e -> e.confirm("UserSynchronizer"));
  }

  private final class Executor
  {
    private final SynchContext ctx;

    private Executor(SynchContext ctx)
    {
      this.ctx = ctx;
    }

    /**
     * dbUsers starts as every stored user, and each matched identity removes its user, so what
     * remains afterwards is disabled. An interrupt returns at once, and an interrupt during the
     * first loop also skips the whole disable phase.
     */
    private void synch()
    {
      Set<IUser> dbUsers = findUsers();
      
      AllUsersContext allContext = new AllUsersContext(securityContext);
      List<UserIdentity> userIdentities = identityReader.get(allContext);
      // Counts identities read, not users changed, so this is the total that toLog reports as
      // read.
      ctx.stats().setUserCount(userIdentities.size());

      for(UserIdentity userIdentity : userIdentities)
      {
        // isInterrupted only reads the flag, so the interrupt stays visible to the caller after
        // the early return.
        if (Thread.currentThread().isInterrupted())
        {
          warnSynchCanceled();
          return;
        }
        
        IUser dbUser = findUser(userIdentity);
        
        if (dbUser==null)
        {
          dbUser = createUser(userIdentity);
        }
        else
        {
          updateUser(userIdentity, dbUser);
        }
        
        // dbUser is null when createUser skipped the import, so such a user gets no role update
        // and is never counted as stored.
        if (dbUser != null)
        {
          // Removal matches by the equals/hashCode of IUser against the instances that
          // UsersFindOperation returned, and a miss would leave the user to be disabled.
          dbUsers.remove(dbUser);
          updateRoles(userIdentity, dbUser);
        }
        ctx.stats().increaseUserAnalyzed();
      }

      // users that are no longer delivered by the identity provider
      for(IUser dbUser : dbUsers)
      {
        // The same cancellation check as in the first loop, so disabling can also stop partway
        // through the list.
        if (Thread.currentThread().isInterrupted())
        {
          warnSynchCanceled();
          return;
        }
        disableUser(dbUser);
      }
    }
    
    private Set<IUser> findUsers()
    {
      return new UsersFindOperation(ctx).execute();
    }

    private void disableUser(IUser dbUser)
    {
      new DisableUserOperation(ctx).execute(dbUser);
    }

    private void updateRoles(UserIdentity userIdentity, IUser dbUser)
    {
      new RoleUpdateOperation(ctx).execute(dbUser, userIdentity);
    }
    
    private IUser findUser(UserIdentity userIdentity)
    {
      return new UserFindOperation(ctx).execute(userIdentity);
    }
    
    private IUser createUser(UserIdentity userIdentity)
    {
      // With the ImportUsers setting off, unknown users are only traced here and not created, and
      // the caller gets null.
      boolean importUsers = ctx.config().userSynch().onSchedule().importUsers();
      if (!importUsers)
      {
        ctx.log().trace("User '"+userIdentity.userName()+"' will not be imported now. "
                + "It will be imported the first time it tries to login (see "+UserSynchKey.USER_SYNCH+".OnSchedule."+UserSynchKey.OnSchedule.IMPORT_USERS+")");
        return null;
      }
      return new UserCreateOperation(ctx).execute(userIdentity);
    }
    
    private void updateUser(UserIdentity userIdentity, IUser dbUser)
    {
      new UserUpdateOperation(ctx).execute(dbUser, userIdentity);
    }
    
    private void warnSynchCanceled()
    {
      ctx.log().warn("User synchronization canceled. Some users may not have been synchronized.");
    }
    
  }
  
  /**
   * Joins the counters into lines, where the execution time is divided by 1000 with integer
   * division, so 2500 becomes 2 seconds.
   */
  private String toLog(UserUpdateStatistic stats)
  {
    return List.of(
            stats.getUserCount()+" users were read",
            stats.getUserAnalyzed()+" users were analyzed",
            stats.getUserImported()+" users were imported",
            stats.getUserDisabled()+" users were disabled",
            stats.getUserUpdated()+" users were updated",
            stats.getUsersAddedToRole()+" users were added to a role",
            stats.getUsersRemovedFromRole()+" users were removed from a role",
            "Total execution time was "+(stats.getCurrentExecutionTime()/1000L)+" seconds"
            ).stream()
            .collect(Collectors.joining("\n"));
  }
}
