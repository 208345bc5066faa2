package ch.veltavan.ivy.trace.internal.engine;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.trace.internal.AbstractTracer;
import ch.veltavan.ivy.trace.internal.IvyResource;

import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

/**
 * Tracer of the engine when no OpenTelemetry agent is installed. Its spans go through an own SDK
 * tracer provider to the {@link EngineSpanExporter}. It collects spans only while it is started.
 */
public class EngineTracer extends AbstractTracer {

  private volatile boolean running = false;

  public EngineTracer() {
    super(tracerProvider().get(Advisor.getAdvisor().getApplicationName()));
  }

  private static SdkTracerProvider tracerProvider() {
    return SdkTracerProvider.builder()
      .addSpanProcessor(SimpleSpanProcessor.create(new EngineSpanExporter()))
      .addResource(IvyResource.ENGINE)
      .build();
  }

  @Override
  public void start() {
    running = true;
  }

  @Override
  public void stop() {
    running = false;
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  @Override
  public boolean canBeStopped() {
    return true;
  }
}
