/*
 * Builds each engine event from its arguments and delivers it synchronously, in two passes, to a
 * fixed array of listeners given at construction. After each delivery it records a timestamp. The
 * request and process started events copy that timestamp, so later finished or failed events
 * report the time since their start, while post element and background-operation events report the
 * time since the previous event. The timestamps are plain fields, so each start event must be sent
 * on the same instance before its finished or failed counterpart.
 */
package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.FailedElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventDeliveryListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.ModelStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ModelStoppedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostFinishBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostStartBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreFinishBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreStartBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessFailedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessFinishedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.ProcessStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFailedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFinishedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestResumedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestSuspendedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

import java.util.Arrays;

/**
 * An event publisher which can be used in a single threaded way. All event methods of this class
 * are called by the same thread.
 *
 */
public class ThreadLocalEventPublisher implements IEventPublisherInternal
{
  /**
   * Each event goes to all of these listeners, in this order.
   */
  private final IBpmEngineEventListener[] listeners;
  /**
   * The subset of listeners that also implement IBpmEngineEventDeliveryListener, computed once in
   * the constructor.
   */
  private final IBpmEngineEventDeliveryListener[] deliveryListeners;
  private final IBpmEngine bpmEngine;
  /**
   * Set after every sendEvent finishes both delivery passes; it is zero until the first event is
   * sent.
   */
  private long lastEventSentTimestampNano; // in nanoseconds
  /**
   * Copied from lastEventSentTimestampNano right after the request started event. It stays zero if
   * no such event was sent, and then the computed request time is simply System.nanoTime().
   */
  private long requestStartedTimestampNano; // in nanoseconds
  private long processStartedTimestampNano; // in nanoseconds

  public ThreadLocalEventPublisher(IBpmEngine bpmEngine, IBpmEngineEventListener[] listeners)
  {
    this.bpmEngine = bpmEngine;
    this.listeners = listeners;
    this.deliveryListeners = getDeliveryListeners(listeners);
  }

  @Override
  public void sendModelStartedEvent()
  {
    sendEvent(new ModelStartedEvent(this.bpmEngine));
  }

  @Override
  public void sendModelStoppedEvent()
  {
    sendEvent(new ModelStoppedEvent(this.bpmEngine));
  }

  @Override
  public void sendRequestStartedEvent(IRequestThread requestThread)
  {
    sendEvent(new RequestStartedEvent(this.bpmEngine, requestThread));
    
    // The copy is taken after sendEvent returns, so the start time excludes the time listeners
    // spent handling the started event itself.
    this.requestStartedTimestampNano = this.lastEventSentTimestampNano;
  }

  @Override
  public void sendRequestFinishedEvent(IRequestThread requestThread)
  {
    // Example: delivery of the started event ends at 2_000_000 ns and nanoTime reads 9_000_000 ns
    // here, so the event carries 7_000_000 ns. The duration is computed before this event is
    // delivered.
    sendEvent(new RequestFinishedEvent(this.bpmEngine, requestThread, getRequestExecutionTimeNano()));
  }

  @Override
  public void sendRequestFailedEvent(IRequestThread requestThread, Throwable error)
  {
    sendEvent(new RequestFailedEvent(this.bpmEngine, requestThread, error, getRequestExecutionTimeNano()));
  }

  @Override
  public void sendRequestSuspendedEvent(IRequestThread requestThread, IIvyBreakpoint breakpoint)
  {
    sendEvent(new RequestSuspendedEvent(this.bpmEngine, requestThread, breakpoint));
  }

  @Override
  public void sendRequestResumedEvent(IRequestThread requestThread)
  {
    sendEvent(new RequestResumedEvent(this.bpmEngine, requestThread));
  }

  @Override
  public void sendProcessStartedEvent(IRequestThread requestThread)
  {
    sendEvent(new ProcessStartedEvent(this.bpmEngine, requestThread));
    
    // As for requests, the process start time is taken only after the started event's listeners
    // return.
    this.processStartedTimestampNano = this.lastEventSentTimestampNano;
  }

  @Override
  public void sendProcessFinishedEvent(IRequestThread requestThread)
  {
    sendEvent(new ProcessFinishedEvent(this.bpmEngine, requestThread, getProcessExecutionTimeNano()));
  }

  @Override
  public void sendProcessFailedEvent(IRequestThread requestThread, Throwable error)
  {
    sendEvent(new ProcessFailedEvent(this.bpmEngine, requestThread, getProcessExecutionTimeNano(), error));
  }

  @Override
  public void sendPreElementExecutionEvent(PreElementExecutionEventParameter params)
  {
    sendEvent(new PreElementExecutionEvent(this.bpmEngine, params));
  }

  @Override
  public void sendPostElementExecutionEvent(PostElementExecutionEventParameter params)
  {
    // Measures from the end of delivery of the previous event sent on this instance, whatever its
    // type, up to now. The time is taken before this event is delivered.
    sendEvent(new PostElementExecutionEvent(this.bpmEngine, params, getExecutionTimeNano()));
  }

  @Override
  public void sendFailedElementExecutionEvent(FailedElementExecutionEventParameter params)
  {
    sendEvent(new FailedElementExecutionEvent(this.bpmEngine, params));
  }

  @Override
  public void sendPreStartBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    sendEvent(new PreStartBackgroundOperationEvent(this.bpmEngine, requestThread, processElement));
  }

  @Override
  public void sendPostStartBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    // Uses the same measure as the post element event: the time since the last event on this
    // instance finished delivering.
    sendEvent(new PostStartBackgroundOperationEvent(this.bpmEngine, requestThread, processElement, getExecutionTimeNano()));
  }

  @Override
  public void sendPreFinishBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    sendEvent(new PreFinishBackgroundOperationEvent(this.bpmEngine, requestThread, processElement));
  }

  @Override
  public void sendPostFinishBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    sendEvent(new PostFinishBackgroundOperationEvent(this.bpmEngine, requestThread, processElement, getExecutionTimeNano()));
  }

  /**
   * Keeps the listener order, so eventWasDelivered calls run in the same relative order as
   * eventOccured calls.
   */
  private static IBpmEngineEventDeliveryListener[] getDeliveryListeners(IBpmEngineEventListener[] listeners)
  {
    return Arrays.asList(listeners).stream()
        .filter(IBpmEngineEventDeliveryListener.class::isInstance)
        .map(it -> (IBpmEngineEventDeliveryListener)it)
        .toArray(i -> new IBpmEngineEventDeliveryListener[i]);
  }
  
  /**
   * Every eventOccured call finishes before any eventWasDelivered call, so a delivery listener
   * sees the event only after all listeners received it. The timestamp is taken after both passes,
   * so the listener time for this event is excluded from the next measured interval. If a listener
   * throws, the remaining listeners are skipped and the timestamp keeps its old value.
   */
  private void sendEvent(BpmEngineEvent event)
  {
    sendEventOccuredToListeners(event);
    sendEventWasDeliveredToListeners(event);
    
    this.lastEventSentTimestampNano = System.nanoTime();
  }

  private void sendEventOccuredToListeners(BpmEngineEvent event)
  {
    for (IBpmEngineEventListener listener : this.listeners)
    {
      listener.eventOccured(event);
    }
  }

  private void sendEventWasDeliveredToListeners(BpmEngineEvent event)
  {
    for (IBpmEngineEventDeliveryListener listener : this.deliveryListeners)
    {
      listener.eventWasDelivered(event);
    }
  }

  private long getExecutionTimeNano()
  {
    return System.nanoTime() - this.lastEventSentTimestampNano;
  }
  
  private long getRequestExecutionTimeNano()
  {
    return System.nanoTime() - this.requestStartedTimestampNano;
  }
  
  private long getProcessExecutionTimeNano()
  {
    return System.nanoTime() - this.processStartedTimestampNano;
  }

  @Override
  public boolean hasReceivers()
  {
    // True exactly when at least one listener was given; delivery listeners are part of that
    // array, so they count too.
    if (listeners.length > 0)
    {
      return true;
    }
    return false;
  }
}
