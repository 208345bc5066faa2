/*
 * Tracks server startup progress in units of 1000 per work step and reports it to the listener
 * registry and the shared server state. The constructor announces the total, each start call times
 * one lifecycle and adds its share, setRemainingWorkSteps spreads what is left over the remaining
 * steps, and finish reports the remainder.
 */
package ch.veltavan.ivy.server.internal.startup;

import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.server.internal.ConcurrentServerState;
import ch.veltavan.ivy.server.internal.LifecycleStarter;
import ch.veltavan.ivy.server.internal.ServerListenerRegistry;

/**
 * Internal class to inject into the lifecycle starting process.
 */
public class LifecycleStartMonitor implements LifecycleStarter {

  private final ConcurrentServerState state;
  private final ServerListenerRegistry listeners;
  private final int totalProgress;
  private int workPerStep;
  private int currentProgress;

  public LifecycleStartMonitor(ConcurrentServerState state, ServerListenerRegistry listeners, int totalWorkSteps) {
    workPerStep = 1000;
    currentProgress = 0;
    this.state = state;
    this.listeners = listeners;
    this.totalProgress = totalWorkSteps * workPerStep;
    this.listeners.notifyServerStarting(totalProgress, "Initializing server");
  }

  public void setRemainingWorkSteps(int remainingWorkSteps) {
    // Zero remaining steps would divide by zero, so the current share is kept.
    if (remainingWorkSteps == 0) {
      return;
    }

    synchronized (this) {
      var rest = totalProgress - currentProgress;
      // Integer division, e.g. 5 steps give 5000 units; after 2000 units with 4 steps left each
      // step gets 3000 / 4 = 750.
      workPerStep = rest / remainingWorkSteps;
    }
  }

  @Override
  public void start(ILifecycle lifecycle) {
    int work;
    synchronized (this) {
      // Snapshot taken so the reported and the added work match even if the share changes while
      // the lifecycle starts.
      work = workPerStep;
    }
    var started = System.currentTimeMillis();
    lifecycle.start();
    var timeToStart = System.currentTimeMillis() - started;
    listeners.notifyProgress(work, lifecycle.getName()+" started [" + timeToStart + "ms]");
    synchronized (this) {
      updateProgress(work);
    }
  }

  private synchronized void updateProgress(int work) {
    currentProgress += work;
    // Integer percent, e.g. 2750 * 100 / 5000 = 55.
    var progressInPercent = currentProgress * 100 / totalProgress;
    state.starting(progressInPercent);
  }

  public void finish() {
    var rest = totalProgress - currentProgress;
    listeners.notifyProgress(rest, "Axon Ivy Engine started");
    updateProgress(rest);
  }


}
