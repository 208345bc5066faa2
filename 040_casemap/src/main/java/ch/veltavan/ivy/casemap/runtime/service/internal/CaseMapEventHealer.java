/*
 * Scheduled job that republishes stored case map events that are still new or in retryable error
 * to the event bus, so their handlers run again. Only the cluster master acts; on other nodes each
 * run returns at once. start schedules the job and stop cancels it.
 */
package ch.veltavan.ivy.casemap.runtime.service.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEvent;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEventRepository;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.job.IJob;

import jakarta.inject.Inject;

import java.time.Duration;
import java.util.List;

/**
 * Periodically re-publishes unprocessed and retryable failed CaseMap events.
 */
public class CaseMapEventHealer
{

  @Inject
  private IClusterManager clusterManager;
  @Inject
  private IEventBus eventBus;
  @Inject
  private ICaseMapEventRepository eventRepo;

  /**
   * Built once per instance; run points at execute, so every scheduled run checks master status
   * again.
   */
  private final IJob job = IJob.create(CaseMapEventHealer.class.getSimpleName())
          .description("Re-executes previously failed or unprocessed Case Map events.")
          .run(this::execute)
          .toJob();

  /**
   * synchronized stops two runs on this instance from republishing the same events concurrently.
   */
  private synchronized void execute()
  {
    if (!this.clusterManager.getLocalClusterNode().isMaster())
    {
      return;
    }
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
    // Successive runs are spaced by a one-hour delay between starts.
    this.job.schedule()
      .withDelay(Duration.ofHours(1))
      .between().starts();
  }

  public void stop()
  {
    this.job.cancel();
  }

}
