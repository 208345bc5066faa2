/*
 * Builds and keeps the identity provider for one security context and, when that provider can read
 * all users, a user synchronization job. The provider is chosen by the name found in the context's
 * configuration, falling back to the "ivy" provider when that name is not registered.
 * Configuration listeners rebuild everything when the provider name changes and reschedule or
 * cancel the job when its cron or enabled setting changes; a cluster listener does the same when
 * this node gains or loses the master role, so cron scheduling is set up only on the master.
 * stop() releases the job, listeners and bindings that create() registered.
 */
package ch.veltavan.ivy.security.internal.system;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.job.cron.CronExpression;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.security.identity.core.IdentityProviderRegistry;
import ch.veltavan.ivy.security.identity.core.config.IdpConfig;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.system.synch.Log4jSynchLog;
import ch.veltavan.log.Logger;

import java.util.Objects;

public class SecuritySystemHolder
{
  private static final Logger LOGGER = Logger.getLogger(SecuritySystemHolder.class);

  private final SecurityContext securityContext;
  /**
   * Replaced on every create(), together with the bind handles below; stop() must run before
   * create() so the old handles are unbound from the old config.
   */
  private SecuritySystemConfig config;
  private IConfigBindHandle providerBindHandle;
  private IConfigBindHandle onScheduleTimeBindHandle;
  private IConfigBindHandle onScheduleEnabledBindHandle;
  private ClusterNodeChangeListener clusterNodeChangeListener;
  
  private IdentityProvider identityProvider;
  /**
   * Null when the current provider has no all-users reader; triggerSynch and stop check for this.
   */
  private UserSynchronizer synchJob;

  public SecuritySystemHolder(SecurityContext securityContext)
  {
    this.securityContext = securityContext;
    this.identityProvider = create();
  }

  public IdentityProvider provider()
  {
    return this.identityProvider;
  }

  /**
   * Side effects: sets config, providerBindHandle and, for providers that can read all users,
   * synchJob, the cluster listener and both schedule bindings, then returns the provider for the
   * caller to store.
   */
  private IdentityProvider create()
  {
    var idpConfig = new IdpConfig(securityContext.getName(), SecuritySystemConfig.prefix(securityContext.getName()), null);
    var providerName = idpConfig.getName();
    // When the configured name is not registered, loadDefault logs at debug level and returns the
    // "ivy" provider.
    var provider = IdentityProviderRegistry.find(providerName)
        .orElseGet(() -> loadDefault(securityContext.getName(), providerName));
    var configurator = provider.configurator();
    this.config = new SecuritySystemConfig(securityContext.getName(), configurator);
    // Provider changes run changed() through Sudo.run, so the rebuild is not limited by the
    // permissions of whoever triggered the configuration change.
    this.providerBindHandle = config.listen("IdentityProvider.Name").to(s -> Sudo.run(this::changed));
    
    if (provider.allUsersReader() != null)
    {
      synchJob = new UserSynchronizer(securityContext, provider, configurator);
      clusterNodeChangeListener = new ClusterNodeChangeListener(synchJob);
      IClusterManager.instance().addLocalClusterNodeMasterChangeListener(clusterNodeChangeListener);

      // The cron and enabled keys are built from UserSynch, OnSchedule and then Cron or Enabled; a
      // change to either re-evaluates the schedule through jobChanged.
      var onSchedule = ConfigKey.create("UserSynch").append("OnSchedule");
      onScheduleTimeBindHandle = config
              .bind(onSchedule.append("Cron").unquoted()).to(s -> jobChanged(synchJob));
      onScheduleEnabledBindHandle = config
              .listen(onSchedule.append("Enabled").unquoted()).to(s -> jobChanged(synchJob));
    }
    return provider;
  }

  private IdentityProvider loadDefault(String securityContextName, String wrongProviderName)
  {
    LOGGER.debug("Security System '" + securityContextName +"' has an unknown identity provider '"+wrongProviderName+"' fallback to ivy");
    // If no "ivy" provider is registered either, orElseThrow raises NoSuchElementException and
    // construction fails.
    return IdentityProviderRegistry.find("ivy").orElseThrow();
  }
  
  /**
   * Runs the synchronization in the calling thread without going through the job scheduler, so the
   * running flag, execution count and last execution time are not updated.
   */
  public void synch()
  {
    synchJob.synch();
  }
  
  /**
   * Schedules cron runs only when the job is enabled and this node is the cluster master; in any
   * other case it cancels the job, so losing master or disabling the setting stops scheduled runs.
   */
  private void jobChanged(IJob job)
  {
    if (isJobEnabled() && IClusterManager.instance().getLocalClusterNode().isMaster())
    {
      job.schedule().cron(executionTimeCron());
    }
    else
    {
      stopJob(job);
    }
  }

  private void stopJob(IJob job)
  {
    IJobManager.instance().cancelJob(job);
  }

  private boolean isJobEnabled()
  {
    return config.userSynch().onSchedule().enabled();
  }
  
  private CronExpression executionTimeCron()
  {
    return config.userSynch().onSchedule().executeAt();
  }

  /**
   * Order matters: the job is cancelled and its bindings and cluster listener removed before the
   * provider binding, and synchJob is cleared so triggerSynch becomes a no-op.
   */
  public void stop()
  {
    if (synchJob != null)
    {
      stopJob(synchJob);
      synchJob = null;
      config.unbind(this.onScheduleTimeBindHandle);
      config.unbind(this.onScheduleEnabledBindHandle);
      IClusterManager.instance().removeLocalClusterNodeMasterChangeListener(clusterNodeChangeListener);
    }
    config.unbind(this.providerBindHandle);
  }

  public SecuritySystemConfig config()
  {
    return this.config;
  }

  public UserSynchronizer synchJob()
  {
    return synchJob;
  }

  /**
   * Ignores the notification when the configured name equals the current provider's id; otherwise
   * it tears everything down and builds a new provider, job and listeners.
   */
  private void changed()
  {
    String providerName = config.identity().getName();
    if (identityProvider != null && Objects.equals(identityProvider.id(), providerName))
    {
      return;
    }
    stop();
    identityProvider = create();
  }

  /**
   * Forwards master gain and loss alike to jobChanged, which re-reads the master state itself to
   * decide between scheduling and cancelling.
   */
  private final class ClusterNodeChangeListener implements ILocalClusterNodeMasterChangeListener
  {
    private final IJob job;

    private ClusterNodeChangeListener(IJob job)
    {
      this.job = job;
    }

    @Override
    public void handleMasterGain()
    {
      jobChanged(job);
    }

    @Override
    public void handleMasterLost()
    {
      jobChanged(job);
    }
  }

  /**
   * Starts one run immediately when no run is in progress; the running flag is set before
   * scheduling so that a second trigger arriving before execute() starts is skipped with a
   * warning.
   */
  public void triggerSynch()
  {
    if (synchJob == null)
    {
      return;
    }
    if (synchJob.isRunning())
    {
      Log4jSynchLog.LOGGER.warn("Skipping execution of user synchronization job, because it's already running");
    }
    else
    {
      synchJob.isRunning = true;
      synchJob.schedule().once();
    }
  }
  
}
