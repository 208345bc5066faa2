/*
 * Wraps one stop watch from the web service's call counter so that a call's elapsed time stays
 * readable after the watch is stopped.
 */
package ch.veltavan.ivy.rest.client.internal;

import com.axonivy.jmx.util.OperationExecutionCounter;

/**
 * Collects statistics about an external rest web service call.
 */
final class ExecutionStopWatch {

  private final ExternalRestWebService restWebService;

  private OperationExecutionCounter.StopWatch stopWatch;
  private long nanoTime = 0;

  ExecutionStopWatch(ExternalRestWebService restWebService) {
    this.restWebService = restWebService;
  }

  void start() {
    this.stopWatch = restWebService.startCall();
  }

  /**
   * A second stop, or a stop without start, does nothing because the watch is cleared after its
   * time is copied; nanoTime stays 0 until a stop succeeds.
   */
  void stop() {
    if (this.stopWatch != null) {
      this.stopWatch.stop();
      this.nanoTime = this.stopWatch.getTimeInNanoSeconds();
      this.stopWatch = null;
    }
  }

  long nanoTime() {
    return this.nanoTime;
  }
}
