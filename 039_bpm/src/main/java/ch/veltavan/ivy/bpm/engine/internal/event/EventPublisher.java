package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.IEventPublisher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventPublisher implements IEventPublisher
{
  /**
   * Copy-on-write lets listeners be added or removed while a publisher snapshot is taken, without
   * locking. Adding the same listener twice keeps both, and remove takes out one occurrence.
   */
  private final List<IBpmEngineEventListener> eventListeners = new CopyOnWriteArrayList<>();

  @Override
  public void addEventListener(IBpmEngineEventListener listener)
  {
    API.checkParameterNotNull(listener, "listener");
    eventListeners.add(listener);
  }

  @Override
  public void removeEventListener(IBpmEngineEventListener listener)
  {
    API.checkParameterNotNull(listener, "listener");
    eventListeners.remove(listener);
  }

  /**
   * Returns an IEventPublisherInternal for this BPM engine.
   * @param bpmEngine the bpm engine to get an eventPublisher for
   * @return a thread local event publisher, or a no-op publisher if there are no listeners
   */
  public IEventPublisherInternal getThreadLocalEventPublisher(IBpmEngine bpmEngine)
  {
    // With no listeners the shared no-op publisher is returned, so no object is created per
    // request.
    if (eventListeners.isEmpty())
    {
      return NilEventPublisher.INSTANCE;
    }
    // The publisher gets an array copy, so listeners added or removed later never reach a
    // publisher that already exists.
    return new ThreadLocalEventPublisher(bpmEngine, eventListeners.toArray(new IBpmEngineEventListener[] {}));
  }
  
}
