/*
 * Builds the OTel autoconfigure property view that the exporter reads, with http/protobuf as the
 * default OTLP protocol; a configured otel.exporter.otlp.protocol overrides it.
 */
package ch.veltavan.ivy.trace.internal.exporter;

import io.opentelemetry.common.ComponentLoader;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.autoconfigure.spi.internal.DefaultConfigProperties;

import java.util.Map;

public class OtelConfig {

  public static ConfigProperties load() {
    return DefaultConfigProperties.create(
      Map.of("otel.exporter.otlp.protocol","http/protobuf"),
      ComponentLoader.forClassLoader(DefaultConfigProperties.class.getClassLoader()));
  }

}
