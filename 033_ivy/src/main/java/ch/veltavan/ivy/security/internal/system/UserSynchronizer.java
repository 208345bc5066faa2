/*
 * Job that synchronizes all users of one security context from its identity provider's all-users
 * reader. execute() wraps synch() with bookkeeping: isRunning is true during the run, and
 * afterwards the count and timestamp are updated and the flag is cleared, even when synch()
 * throws. A direct call to synch() skips that bookkeeping, and each call builds a fresh
 * AllUsersSynchronizer.
 */
package ch.veltavan.ivy.security.internal.system;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.reader.all.AllUsersReader;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.system.synch.AllUsersSynchronizer;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;

import java.util.Date;

public class UserSynchronizer implements IJob
{
  private final ISecurityContext securityContext;
  private final IdentityProvider identityProvider;
  private final Configurator configurator;
  /**
   * Public so the holder can set it before a one-off schedule and block repeated triggers.
   */
  public boolean isRunning;
  private long executionCount;
  /**
   * Null until the first execute() finishes.
   */
  private Date lastExecution;

  public UserSynchronizer(ISecurityContext securityContext,
          IdentityProvider identityProvider,
          Configurator configurator)
  {
    this.securityContext = securityContext;
    this.identityProvider = identityProvider;
    this.configurator = configurator;
  }

  @Override
  public String getName()
  {
    // Appending the context name keeps job names of different security contexts distinct.
    return UserSynchronizer.class.getSimpleName() + " " + securityContext.getName();
  }

  @Override
  public String getDescription()
  {
    return "User synchronizer for security system '" + securityContext.getName() + "' "
            + "with identity provider '" + identityProvider.displayName() + "'";
  }

  @Override
  public void execute()
  {
    isRunning = true;
    try
    {
      synch();
    } finally
    {
      executionCount++;
      lastExecution = new Date();
      isRunning = false;
    }
  }

  public boolean isRunning()
  {
    return isRunning;
  }

  public Date getLastExecution()
  {
    return lastExecution;
  }

  public long getExecutionCount()
  {
    return executionCount;
  }

  public void synch()
  {
    AllUsersReader identityReader = identityProvider.allUsersReader();
    // The cast requires the context to be the concrete SecurityContext; any other ISecurityContext
    // implementation throws ClassCastException here.
    var synchronizer = new AllUsersSynchronizer(((SecurityContext) securityContext), identityReader, new Log4jSynchLog(), configurator);
    synchronizer.execute();
  }

}
