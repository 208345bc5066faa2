package ch.veltavan.ivy.trace;

import ch.veltavan.ivy.trace.internal.AbstractTracer;

import java.util.Optional;

/**
 * The Open-Telemetry like
 * span based tracer instance in the engine which collects slow traces. It can be used to debug the system
 * with spans data.
 * It does not depend on any open telemetry libraries.
 */
public interface Tracer
{
  /**
   * Start collecting traces and span data.
   */
  void start();

  /**
   * Stops collecting of traces and span data.
   */
  void stop();

  /**
   * @return <code>true</code> if the tracer accepted start request and is still running in an active state.
   */
  boolean isRunning();

  boolean canBeStopped();

  SlowTraces slowTraces();

  SystemOverview systemOverview();

  Optional<String> currentTraceId();

  /**
   * Returns the same shared tracer that Span.open uses to open spans.
   */
  static Tracer instance()
  {
    return AbstractTracer.instance();
  }
}
