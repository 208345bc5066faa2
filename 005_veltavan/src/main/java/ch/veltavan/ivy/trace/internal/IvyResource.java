/*
 * Defines one shared OpenTelemetry resource whose only attribute is the service name, for
 * telemetry reported by the engine.
 */
package ch.veltavan.ivy.trace.internal;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.sdk.resources.Resource;

public interface IvyResource
{
  Resource ENGINE = Resource.create(
      Attributes.of(
          AttributeKey.stringKey("service.name"), "Axon Ivy Engine"));
}
