/*
 * Owns the identity provider of one security context and, when that provider can read all users, a
 * UserSynchronizer job that runs by cron only while this cluster node is master. create() resolves
 * the provider from configuration and falls back to the one registered as "ivy" when the name is
 * unknown. It then binds the config listeners and the cluster master-change listener, and stop()
 * removes them again. When the configured provider name changes, changed() runs under Sudo and
 * rebuilds everything. Cron edits, enabled toggles and master gain or loss all lead to jobChanged,
 * which either schedules or cancels the job.
 */
package ch.veltavan.ivy.security.internal.system;

import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.configuration.configurator.Configurator;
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
   * Replaced by every create() call, and stop() unbinds the handles through whichever config is
   * current.
   */
  private SecuritySystemConfig config;
  private IConfigBindHandle providerBindHandle;
  private IConfigBindHandle onScheduleTimeBindHandle;
  private IConfigBindHandle onScheduleEnabledBindHandle;
  private ClusterNodeChangeListener clusterNodeChangeListener;
  private IdentityProvider identityProvider;
  private UserSynchronizer synchJob;

  public SecuritySystemHolder(SecurityContext securityContext)
  {
    this.securityContext = securityContext;
    // Runs create() eagerly, so provider() and config() are set as soon as the constructor
    // returns.
    identityProvider = create();
  }

  public IdentityProvider provider()
  {
    return identityProvider;
  }

  private IdentityProvider create()
  {
    var idpConfig = new IdpConfig(securityContext.getName(), SecuritySystemConfig.prefix(securityContext.getName()), null);
    var providerName = idpConfig.getName();
    // If no provider is registered under the configured name, loadDefault logs it and returns the
    // "ivy" provider. orElseThrow there throws NoSuchElementException when "ivy" is missing as
    // well.
    var provider = IdentityProviderRegistry.find(providerName)
            .orElseGet(() -> loadDefault(securityContext.getName(), providerName));
    var configurator = provider.configurator();
    config = new SecuritySystemConfig(securityContext.getName(), configurator);
    // A new provider name triggers changed() with elevated rights through Sudo.run.
    providerBindHandle = config.listen("IdentityProvider.Name").to(newValue -> Sudo.run(this::changed));
    // Only providers with an all-users reader get a sync job. Otherwise synchJob stays null, so
    // synch() needs such a provider, and triggerSynch() does nothing.
    if (provider.allUsersReader() != null)
    {
      synchJob = new UserSynchronizer(securityContext, provider, configurator);
      clusterNodeChangeListener = new ClusterNodeChangeListener(synchJob);
      IClusterManager.instance().addLocalClusterNodeMasterChangeListener(clusterNodeChangeListener);
      var onSchedule = ConfigKey.create("UserSynch").append("OnSchedule");
      // Both handlers pass the job created just above into jobChanged, so a cron or enabled change
      // reschedules or cancels that exact job.
      onScheduleTimeBindHandle = config.bind(onSchedule.append("Cron").unquoted())
              .to(newValue -> jobChanged(synchJob));
      onScheduleEnabledBindHandle = config.listen(onSchedule.append("Enabled").unquoted())
              .to(newValue -> jobChanged(synchJob));
    }

    return provider;
  }

  private IdentityProvider loadDefault(String securityContextName, String wrongProviderName)
  {
    LOGGER.debug("Security System '" + securityContextName + "' has an unknown identity provider '" + wrongProviderName + "' fallback to ivy");
    return IdentityProviderRegistry.find("ivy").orElseThrow();
  }

  /**
   * Precondition: synchJob must be non-null, which holds only when the provider has an all-users
   * reader and stop() has not run.
   */
  public void synch()
  {
    synchJob.synch();
  }

  private void jobChanged(IJob job)
  {
    // Both conditions must hold to schedule. For example, with enabled true on a node that is not
    // master, the job is cancelled, so only the master keeps a cron schedule.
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

  public void stop()
  {
    // Cancels the job, drops the schedule bindings and the cluster listener. Clearing synchJob
    // makes later triggerSynch calls return early.
    if (synchJob != null)
    {
      stopJob(synchJob);
      synchJob = null;
      config.unbind(onScheduleTimeBindHandle);
      config.unbind(onScheduleEnabledBindHandle);
      IClusterManager.instance().removeLocalClusterNodeMasterChangeListener(clusterNodeChangeListener);
    }
    // The provider-name binding is removed in every case, and create() binds it again when
    // changed() rebuilds.
    config.unbind(providerBindHandle);
  }

  public SecuritySystemConfig config()
  {
    return config;
  }

  public UserSynchronizer synchJob()
  {
    return synchJob;
  }

  private void changed()
  {
    String providerName = config.identity().getName();
    // An unchanged provider id means nothing to rebuild. Otherwise the old job and listeners are
    // torn down before a new provider is created.
    if (identityProvider != null
            && Objects.equals(identityProvider.id(), providerName))
    {
      return;
    }
    stop();
    identityProvider = create();
  }

  public void triggerSynch()
  {
    if (synchJob == null)
    {
      return;
    }
    if (synchJob.isRunning())
    {
      Log4jSynchLog.LOGGER.warn("Skipping execution of user synchronization job, because it's already running");
      return;
    }
    // mark as running before scheduling so that further triggers are skipped
    synchJob.isRunning = true;
    // Runs the job once. execute() sets isRunning true again and clears it in its finally block
    // when done.
    synchJob.schedule().once();
  }

  /**
   * Forwards both master gain and master loss to jobChanged, which reads the current master state
   * again to decide between scheduling and cancelling.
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


}
