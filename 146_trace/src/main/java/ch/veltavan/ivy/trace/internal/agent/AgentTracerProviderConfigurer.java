/*
 * Hooks into OpenTelemetry autoconfiguration so that the agent's tracer provider is built with the
 * shared agent exporter attached.
 */
package ch.veltavan.ivy.trace.internal.agent;

import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizer;
import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizerProvider;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.trace.SdkTracerProviderBuilder;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

/**
 * Customizes the agent's auto-configured tracer provider to plug in our span exporter.
 */
public class AgentTracerProviderConfigurer implements AutoConfigurationCustomizerProvider {

  @Override
  public void customize(AutoConfigurationCustomizer autoConfiguration) {
    autoConfiguration.addTracerProviderCustomizer(this::configure);
  }

  public SdkTracerProviderBuilder configure(SdkTracerProviderBuilder tracerProviderBuilder, ConfigProperties configProperties) {
    // SimpleSpanProcessor passes each sampled span to the exporter as soon as it ends, so the
    // engine listener gets spans one by one without batching.
    tracerProviderBuilder.addSpanProcessor(SimpleSpanProcessor.create(AgentSpanExporter.instance()));
    return tracerProviderBuilder;
  }
}
