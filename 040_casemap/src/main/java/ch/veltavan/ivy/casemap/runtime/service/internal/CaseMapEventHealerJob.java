/*
 * Periodically republishes Case Map events that the repository reports as unprocessed or as
 * retryable errors, but only on the cluster's master node. start registers this instance with the
 * job manager to run hourly at a fixed rate, and stop cancels it. Each execute fetches unprocessed
 * events, then retryable error events, and publishes each one to the event bus.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEvent;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@SuppressWarnings("restriction")
public class CaseMapEventHealerJob implements IJob
{
  @Inject private IJobManager jobManager;
  @Inject private IClusterManager clusterManager;
  @Inject private IEventBus eventBus;
  @Inject private ICaseMapEventRepository eventRepo;

  @Override
  public synchronized void execute()
  {
    // Non-master nodes return before querying the repository, so they never republish anything.
    if (!clusterManager.getLocalClusterNode().isMaster())
    {
      return;
    }
    // Unprocessed events are published before error retries; either list may be empty, which
    // publishes nothing.
    runUnprocessedEvents();
    retryErrorEvents();
  }

  private void runUnprocessedEvents()
  {
    fire(eventRepo.getUnprocessedEvents());
  }

  private void retryErrorEvents()
  {
    fire(eventRepo.getRetryableErrorEvents());
  }

  private void fire(List<ICaseMapEvent> events)
  {
    for (ICaseMapEvent event : events)
    {
      eventBus.publish(event);
    }
  }

  public void start()
  {
    // One hour is 3,600,000 milliseconds between run starts.
    jobManager.executePeriodicallyAtFixedRate(this, TimeUnit.HOURS.toMillis(1));
  }

  public void stop()
  {
    jobManager.cancelJob(this);
  }

  @Override
  public String getName()
  {
    return CaseMapEventHealerJob.class.getSimpleName();
  }

  @Override
  public String getDescription()
  {
    return "Re-executes previously failed or unprocessed Case Map events.";
  }
}
