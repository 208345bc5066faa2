/*
 * Scheduled job that copies all users from a security context's identity provider into the engine
 * by running an AllUsersSynchronizer with a Log4j-based log. execute() wraps each run with
 * bookkeeping: the running flag, a run counter and the time of the last run, which are updated
 * even when synchronization throws. SecuritySystemHolder reads and sets the running flag to avoid
 * starting overlapping manual runs.
 */
package ch.veltavan.ivy.security.internal.system;

import ch.veltavan.ivy.configuration.configurator.Configurator;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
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
   * Public so the holder can mark a run as pending before the scheduler calls execute(); it is
   * cleared when execute() finishes.
   */
  public boolean isRunning;
  private long executionCount;
  private Date lastExecution;

  public UserSynchronizer(ISecurityContext securityContext, IdentityProvider identityProvider, Configurator configurator)
  {
    this.securityContext = securityContext;
    this.identityProvider = identityProvider;
    this.configurator = configurator;
  }

  @Override
  public String getName()
  {
    return UserSynchronizer.class.getSimpleName() + " " + securityContext.getName();
  }

  @Override
  public String getDescription()
  {
    return "User synchronizer for security system '" + securityContext.getName() + "' with identity provider '"
            + identityProvider.displayName() + "'";
  }

  /**
   * The finally block counts failed runs too and always resets the running flag, so an exception
   * does not block later triggers.
   */
  @Override
  public void execute()
  {
    this.isRunning = true;
    try
    {
      synch();
    }
    finally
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

  /**
   * Builds a new AllUsersSynchronizer on every call; the cast requires the context passed to the
   * constructor to be a SecurityContext, otherwise this throws ClassCastException.
   */
  public void synch()
  {
    var identityReader = identityProvider.allUsersReader();
    var synchronizer = new AllUsersSynchronizer((SecurityContext) securityContext, identityReader, new Log4jSynchLog(), configurator);
    synchronizer.execute();
  }

}
