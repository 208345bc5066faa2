/*
 * Synchronizes every user returned by the all-users identity reader into the stored users of one
 * security system. It first confirms pending licence events about the user limit. It then loads
 * all stored users and creates or updates the user for each read identity, along with its roles.
 * Stored users that no read identity matched are disabled. One SynchContext carries the context,
 * log and statistics through every operation, and configuration problems are logged in a finally
 * block whether the run succeeds or fails.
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
import ch.veltavan.ivy.security.synch.impl.UserUpdateStatisticImpl;
import ch.veltavan.licence.LicenceEventManager;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AllUsersSynchronizer
{
  private final SecurityContext securityContext;
  private final AllUsersReader identityReader;
  private final SynchLog log;
  private final Configurator configurator;

  public AllUsersSynchronizer(SecurityContext securityContext, AllUsersReader identityReader, SynchLog log, Configurator configurator)
  {
    this.securityContext = securityContext;
    this.identityReader = identityReader;
    this.log = log;
    this.configurator = configurator;
  }

  /**
   * Returns the filled statistics. On a RuntimeException it logs and rethrows. Because
   * configuration problems are still reported in finally, a reader failure before the user count
   * is set leaves that count at 0 and produces the "No users found" wording.
   */
  public UserUpdateStatistic execute()
  {
    var name = securityContext.config().name();
    var stats = new UserUpdateStatisticImpl();
    try
    {
      log.info("Start synchronizing users of security system '" + name + "'");
      var ctx = new SynchContext(securityContext, log, stats);
      // Confirms, under the name "UserSynchronizer", only the unconfirmed events whose licence
      // parameter is "server.users.limit".
      confirmUnconfirmedLicenseEvents();
      new Executor(ctx).synch();
      log.info("User synchronization of security system '" + name + "' finished");
      log.info(toLog(stats));
      return stats;
    }
    catch (RuntimeException ex)
    {
      log.error("User synchronization of security system '" + name + "' failed", ex);
      throw ex;
    }
    finally
    {
      logConfigProblems(stats);
    }
  }

  /**
   * Does nothing without a configurator or when the analysis of the identity config finds no
   * problems.
   */
  private void logConfigProblems(UserUpdateStatistic statistic)
  {
    if (configurator == null)
    {
      return;
    }
    var problems = configurator.analyze(securityContext.config().identity());
    if (problems.isEmpty())
    {
      return;
    }
    var builder = new StringBuilder();
    // The heading depends on the number of identities read, not on how many users were imported.
    if (statistic.getUserCount() == 0)
    {
      builder.append("No users found to import. The following problems might be the cause:\n");
    }
    else
    {
      builder.append("Users were imported. However, the following configuration problems were found:\n");
    }
    // Problems are numbered from 1, so two problems a and b give "1. a\n2. b\n".
    var count = 1;
    for (String problem : problems)
    {
      builder.append(count).append(". ").append(problem).append("\n");
      count++;
    }
    log.warn(builder.toString());
  }
  
  private static void confirmUnconfirmedLicenseEvents()
  {
    LicenceEventManager.getInstance().getUnconfirmedLicenceEvents().stream()
            .filter(event -> "server.users.limit".equals(event.getLicenceParameter()))
            .forEach(event -> event.confirm("UserSynchronizer"));
  }

  private final class Executor
  {
    private final SynchContext ctx;

    private Executor(SynchContext ctx)
    {
      this.ctx = ctx;
    }

    private void synch()
    {
      // Stored users are loaded before the identities are read. The set shrinks as identities
      // match, so whatever is left at the end is the set of users to disable.
      var dbUsers = findUsers();
      var allContext = new AllUsersContext(securityContext);
      var userIdentities = identityReader.get(allContext);
      // Set before the loop, so the count of read users is correct even when the run is cancelled.
      ctx.stats().setUserCount(userIdentities.size());
      for (var userIdentity : userIdentities)
      {
        // Returning here also skips the disable pass. That matters because users not reached yet
        // are still in dbUsers and would otherwise be disabled wrongly.
        if (Thread.currentThread().isInterrupted())
        {
          warnSynchCanceled();
          return;
        }

        var dbUser = findUser(userIdentity);
        if (dbUser == null)
        {
          dbUser = createUser(userIdentity);
        }
        else
        {
          updateUser(userIdentity, dbUser);
        }
        // dbUser is null only when import is switched off for a new identity. Such a user is
        // neither removed from the set nor given roles.
        if (dbUser != null)
        {
          // Removal works only if the found user equals the instance held in the set.
          dbUsers.remove(dbUser);
          
          updateRoles(userIdentity, dbUser);
        }
        // Counts every identity, including ones skipped because import is off.
        ctx.stats().increaseUserAnalyzed();
      }

      for (var dbUser : dbUsers)
      {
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
      // When onSchedule importUsers is false, no user is created, and the trace message points to
      // import at first login instead.
      var importUsers = ctx.config().userSynch().onSchedule().importUsers();
      if (!importUsers)
      {
        ctx.log().trace("User '" + userIdentity.userName() + "' will not be imported now. It will be imported the "
                + "first time it tries to login (see UserSynch.OnSchedule.ImportUsers)");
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
   * Builds one line per counter, joined with newlines. The execution time is divided by 1000 to
   * report seconds.
   */
  private String toLog(UserUpdateStatistic stats)
  {
    return
      List.of(
        stats.getUserCount()+" users were read",
        stats.getUserAnalyzed()+" users were analyzed",
        stats.getUserImported()+" users were imported",
        stats.getUserDisabled()+" users were disabled",
        stats.getUserUpdated()+" users were updated",
        stats.getUsersAddedToRole() + " users were added to a role",
        stats.getUsersRemovedFromRole() + " users were removed from a role",
        "Total execution time was "+(stats.getCurrentExecutionTime()/1000)+" seconds"
        )
      .stream()
      .collect(Collectors.joining("\n"));
  }
}
