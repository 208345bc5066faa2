/*
 * Runs a synchronization of all users from an identity provider into the security context as a
 * job, and keeps a running flag, a run count and the last run time. Each run builds a fresh
 * synchronizer from the provider's all-users reader.
 */
package ch.veltavan.ivy.security.internal.system;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.identity.spi.config.Configurator;
import ch.veltavan.ivy.security.internal.SecurityContext;
import ch.veltavan.ivy.security.internal.system.synch.AllUsersSynchronizer;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;

import java.util.Date;

public class SynchJob implements IJob
{
  private final ISecurityContext securityContext;
  private final IdentityProvider identityProvider;
  private final Configurator configurator;
  public boolean isRunning;
  private long executionCount;
  private Date lastExecution;

  public SynchJob(ISecurityContext securityContext, IdentityProvider identityProvider, Configurator configurator)
  {
    this.securityContext = securityContext;
    this.identityProvider = identityProvider;
    this.configurator = configurator;
  }

  @Override
  public String getName()
  {
    return SynchJob.class.getSimpleName();
  }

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
      // These updates sit in finally, so a failed run also raises the count and sets the last
      // execution time before the exception propagates.
      this.executionCount++;
      this.lastExecution = new Date();
      this.isRunning = false;
    }
  }

  @Override
  public boolean isRunning()
  {
    return this.isRunning;
  }

  @Override
  public Date getLastExecution()
  {
    return this.lastExecution;
  }

  @Override
  public long getExecutionCount()
  {
    return this.executionCount;
  }

  /**
   * Calling synch directly skips the running flag, the count and the timestamp.
   */
  public void synch()
  {
    var identityReader = identityProvider.allUsersReader();
    // The context must be the SecurityContext implementation, or the cast throws
    // ClassCastException.
    var synchronizer = new AllUsersSynchronizer((SecurityContext) this.securityContext, identityReader,
            new Log4jSynchLog(), this.configurator);
    synchronizer.execute();
  }
}
