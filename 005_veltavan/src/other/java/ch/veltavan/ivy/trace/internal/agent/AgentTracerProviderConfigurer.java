/*
 * Autoconfigure customizer that adds two engine hooks to every tracer provider that
 * autoconfiguration builds: a simple processor that hands each ended span to the AgentSpanExporter
 * singleton, and the engine resource.
 */
package ch.veltavan.ivy.trace.internal.agent;

import ch.veltavan.ivy.trace.internal.IvyResource;

import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizer;
import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizerProvider;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.trace.SdkTracerProviderBuilder;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

public class AgentTracerProviderConfigurer implements AutoConfigurationCustomizerProvider {

  @Override
  public void customize(AutoConfigurationCustomizer autoConfiguration) {
    autoConfiguration.addTracerProviderCustomizer(this::configure);
  }

  public SdkTracerProviderBuilder configure(
      SdkTracerProviderBuilder tracerProviderBuilder, ConfigProperties configProperties)
  {
    // SimpleSpanProcessor exports each span as soon as it ends, so the listener receives spans
    // without batching.
    tracerProviderBuilder.addSpanProcessor(SimpleSpanProcessor.create(AgentSpanExporter.instance()));
    tracerProviderBuilder.addResource(IvyResource.ENGINE);
    return tracerProviderBuilder;
  }
}
