/*
 * Tracer fed by the instrumentation agent: construction names the tracer after the current
 * application and routes spans exported by the agent into addSpanData. It always reports itself
 * running and not stoppable, and rejects start and stop with IllegalStateException.
 */
package ch.veltavan.ivy.trace.internal.agent;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.trace.internal.AbstractTracer;

import io.opentelemetry.api.trace.TracerProvider;

public class AgentTracer extends AbstractTracer {

  public AgentTracer(TracerProvider tracerProvider) {
    super(tracerProvider.get(Advisor.getAdvisor().getApplicationName()));
    AgentSpanExporter.setListener(this::addSpanData);
  }

  @Override
  public void start() {
    throw new IllegalStateException("Tracer is already running");
  }

  @Override
  public void stop() {
    throw new IllegalStateException("Instrumentation Tracer cannot be stopped");
  }

  @Override
  public boolean isRunning() {
    return true;
  }

  @Override
  public boolean canBeStopped() {
    return false;
  }

  /**
   * True only when the globally installed tracer is this agent-backed variant.
   */
  public static boolean isActive() {
    return Tracer.instance() instanceof AgentTracer;
  }

}
