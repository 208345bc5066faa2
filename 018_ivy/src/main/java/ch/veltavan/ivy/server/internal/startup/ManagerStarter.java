/*
 * Starts the given managers in list order through a lifecycle starter, each inside a trace span
 * named after the manager. Managers that are AsyncManager instances are handed to an
 * AsyncManagerStarter that runs them on the common pool, and startAllManagers returns only after
 * all of them have completed.
 */
package ch.veltavan.ivy.server.internal.startup;

import ch.veltavan.ivy.manager.AsyncManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.server.internal.LifecycleStarter;
import ch.veltavan.ivy.trace.Span;

import java.util.List;

/**
 * Internal class to inject into the lifecycle starting process of the manager.
 */
public class ManagerStarter {

  private final LifecycleStarter lifecycleStarter;
  private final List<IManager> managers;
  private final AsyncManagerStarter asyncStarter;

  public ManagerStarter(LifecycleStarter lifecycleStarter, List<IManager> managers) {
    this.lifecycleStarter = lifecycleStarter;
    this.managers = managers;
    // Passing this makes async starts run through the same span-wrapped start method.
    this.asyncStarter = new AsyncManagerStarter(this);
  }

  public void startAllManagers() throws Exception {
    for (var manager : managers) {
      if (manager instanceof AsyncManager) {
        asyncStarter.startAsync(manager);
      } else {
        start(manager);
      }
    }
    // Waits after the loop so synchronous starts overlap with async ones; an async failure
    // surfaces here as an ExecutionException.
    asyncStarter.awaitAllStarted();
  }

  @SuppressWarnings("resource")
  public void start(IManager manager) {
    try(var span = Span.openNamed(()->"Start "+manager.getName())) {
      lifecycleStarter.start(manager);
    }
  }
}
