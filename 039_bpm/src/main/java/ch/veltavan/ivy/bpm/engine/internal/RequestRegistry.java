/*
 * Tracks the request processors currently registered, under the registry's own lock, so they can
 * be listed or aborted together.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.bpm.engine.internal.core.RequestProcessor;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RequestRegistry
{
  private final List<RequestProcessor> requests = new ArrayList<>();

  public RequestRegistry()
  {
  }

  public synchronized void add(RequestProcessor request)
  {
    requests.add(request);
  }

  public synchronized void remove(RequestProcessor request)
  {
    requests.remove(request);
  }

  /**
   * The list is copied and cleared under the lock. abort is then called on the copy after the lock
   * is released, so the lock is not held while requests abort.
   */
  public void clearAndAbortRequests()
  {
    List<RequestProcessor> runningRequests;
    synchronized (this) {
      runningRequests = getRunningRequests();
      requests.clear();
    }
    for (RequestProcessor request : runningRequests) {
      request.abort();
    }
  }

  /**
   * Builds the set from a copied snapshot, so the loop does not hold the lock, and processors
   * sharing a thread yield one entry.
   */
  public Set<RequestThread> getCurrentlyHandledRequestThreads()
  {
    List<RequestProcessor> runningRequests = getRunningRequests();
    Set<RequestThread> threads = new HashSet<>(runningRequests.size());
    for (RequestProcessor request : getRunningRequests()) {
      threads.add(request.getRequestThread());
    }
    return threads;
  }

  /**
   * Returns a copy, so callers may iterate while other threads add or remove.
   */
  private synchronized List<RequestProcessor> getRunningRequests()
  {
    return new ArrayList<>(requests);
  }

}
