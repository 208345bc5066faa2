/*
 * Tracer for runs under the instrumentation agent. It counts as running from construction, cannot
 * be started or stopped, and receives span data through a listener it installs on the agent
 * exporter.
 */
package ch.veltavan.ivy.trace.internal.agent;

import ch.veltavan.ivy.trace.Tracer;
import ch.veltavan.ivy.trace.internal.AbstractTracer;

public class AgentTracer extends AbstractTracer {

  public AgentTracer(Telemetry telemetry)
  {
    super(telemetry);
    AgentSpanExporter.setListener(this::addSpanData);
  }

  @Override
  public void start()
  {
    throw new IllegalStateException("Tracer is already running");
  }

  @Override
  public void stop()
  {
    throw new IllegalStateException("Instrumentation Tracer cannot be stopped");
  }

  @Override
  public boolean isRunning()
  {
    return true;
  }

  @Override
  public boolean canBeStopped()
  {
    return false;
  }

  public static boolean isActive()
  {
    return Tracer.instance() instanceof AgentTracer;
  }
}
