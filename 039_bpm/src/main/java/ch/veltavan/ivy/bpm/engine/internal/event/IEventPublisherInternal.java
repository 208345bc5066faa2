package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

/**
 * Contains methods to send events with the correct event payload.
 */
public interface IEventPublisherInternal
{
  /**
   * Sends an BPM engine started event to the subscribed listeners.
   */
  void sendModelStartedEvent();

  /**
   * Sends an BPM engine stopped event to the subscribed listeners.
   */
  void sendModelStoppedEvent();

  /**
   * Sends an request started event to the subscribed listeners. The timestamp of the event is used in
   * combination with the request finished event to compute the request execution time.
   * @param requestThread the request thread of the request
   */
  void sendRequestStartedEvent(IRequestThread requestThread);

  /**
   * Sends an request finished event to the subscribed listeners. The timestamp of the event is used in
   * combination with the request started event to compute the request execution time.
   * @param requestThread the request thread of the request
   */
  void sendRequestFinishedEvent(IRequestThread requestThread);

  /**
   * Sends an request failed event to the subscribed listeners.
   * @param requestThread the request thread of the request
   * @param exception the exception
   */
  void sendRequestFailedEvent(IRequestThread requestThread, Throwable exception);

  /**
   * Sends an request suspended event to the subscribed listeners.
   * @param requestThread the request (thread) of the request
   * @param breakpoint the breakpoint the request is suspended at
   */
  void sendRequestSuspendedEvent(IRequestThread requestThread, IIvyBreakpoint breakpoint);

  /**
   * Sends an request resumed event to the subscribed listeners.
   * @param requestThread the request thread of the request
   */
  void sendRequestResumedEvent(IRequestThread requestThread);

  /**
   * Sends an process started event to the subscribed listeners. The timestamp of the event is used in
   * combination with the process finished event to compute the execution time of the process.
   * @param requestThread the request thread of the process
   */
  void sendProcessStartedEvent(IRequestThread requestThread);

  /**
   * Sends an process finished event to the subscribed listeners. The timestamp of the event is used in
   * combination with the process started event to compute the execution time of the process.
   * @param requestThread the request thread of the process
   */
  void sendProcessFinishedEvent(IRequestThread requestThread);

  /**
   * Sends an process failed event to the subscribed listeners.
   * @param requestThread the request thread of the process
   * @param error the exception
   */
  void sendProcessFailedEvent(IRequestThread requestThread, Throwable error);

  /**
   * Sends an pre element execution event to the subscribed listeners.
   * @param params additional event parameters
   */
  void sendPreElementExecutionEvent(PreElementExecutionEventParameter params);

  /**
   * Sends an post element execution event to the subscribed listeners.
   * @param params additional event parameters
   */
  void sendPostElementExecutionEvent(PostElementExecutionEventParameter params);

  /**
   * Sends an failed element execution event to the subscribed listeners.
   * @param params additional event parameters
   */
  void sendFailedElementExecutionEvent(FailedElementExecutionEventParameter params);
  
  /**
   * Sends an pre start background operation event to the subscribed listeners.
   * @param requestThread the request thread of the request
   * @param processElement the process element, which is started to execute in the background
   */
  void sendPreStartBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement);

  /**
   * Sends an post start background operation event to the subscribed listeners.
   * @param requestThread the request thread of the request
   * @param processElement the process element, which is started to execute in the background
   */
  void sendPostStartBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement);

  /**
   * Sends an pre finish background operation event to the subscribed listeners.
   * @param requestThread the request thread, which previous started the process element at another request.
   * @param processElement the process element, which execution is finished
   */
  void sendPreFinishBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement);

  /**
   * Sends an post finish background operation event to the subscribed listeners.
   * @param requestThread the request thread, which previous started the process element at another.
   * @param processElement the process element, which execution is finished
   */
  void sendPostFinishBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement);

  /**
   * @return <code>true</code> if there are listeners which should receive the events
   */
  boolean hasReceivers();
}
