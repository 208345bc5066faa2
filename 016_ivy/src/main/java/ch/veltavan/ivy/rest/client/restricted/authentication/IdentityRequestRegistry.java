/*
 * Session-scoped stack of pending identity requests, newest first. Every public operation first
 * runs gc, so entries that isGarbage rejects at that moment are dropped before a lookup. add
 * pushes to the front, removeLatest pops from the front, and removeForTask searches by task id.
 */
package ch.veltavan.ivy.rest.client.restricted.authentication;

import ch.veltavan.di.restricted.DiCore;

import com.google.inject.servlet.SessionScoped;

import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Collectors;

/**
 * Keep reference to initial IE-Request in session.
 * Upon callback from identity provider the reference
 * to the ong-doing process is used to resume the process.
 */
@SessionScoped
@Deprecated(since = "10.0.3", forRemoval = true)
public class IdentityRequestRegistry
{

  /**
   * A concurrent deque lets parallel requests of one session add and remove entries without
   * locking; its iterator is weakly consistent.
   */
  private final Deque<IdentityRequest> openRequests = new ConcurrentLinkedDeque<>();

  static IdentityRequestRegistry current()
  {
    // The instance is resolved per HTTP session through the injector, so this must run inside a
    // session-scoped request.
    return DiCore.getGlobalInjector().getInstance(IdentityRequestRegistry.class);
  }

  public IdentityRequest removeLatest()
  {
    gc();
    // Returns null when nothing is pending.
    return openRequests.pollFirst();
  }

  IdentityRequest removeForTask(long taskId)
  {
    gc();
    Iterator<IdentityRequest> iterator = openRequests.iterator();
    while (iterator.hasNext())
    {
      IdentityRequest req = iterator.next();
      if (req.getTask().getId() == taskId)
      {
        // remove returns false if another thread already took the entry; the search then continues
        // and may end with null.
        if (openRequests.remove(req))
        {
          return req;
        }
      }
    }
    return null;
  }

  void add(IdentityRequest idRequest)
  {
    gc();
    openRequests.addFirst(idRequest);
  }

  private void gc()
  {
    // Garbage is collected into a list first and then removed, instead of being removed while the
    // stream runs.
    List<IdentityRequest> garbage = openRequests.stream()
      .filter(IdentityRequest::isGarbage)
      .collect(Collectors.toList());
    openRequests.removeAll(garbage);
  }

}
