/*
 * Describes the health-check configuration for JSON schema generation through Jackson annotations:
 * an optional Enabled flag and a Checks object. Checks has one field per class among
 * HealthCheck.all(), each typed as CheckSchema, whose Enabled flag defaults to true.
 */
package ch.veltavan.ivy.health.check.schema.impl;

import ch.veltavan.ivy.health.check.spi.HealthCheck;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.TypesAsFields;

import java.util.Set;
import java.util.stream.Collectors;

@JsonPropertyOrder({ "Enabled", "Checks" })
public class HealthCheckSchema {

  @JsonPropertyDescription("Whether health check is enabled")
  @JsonProperty(required = false, defaultValue = "null")
  public Boolean Enabled;

  public AllChecks Checks;

  @TypesAsFields(HealthTypes.class)
  public static class AllChecks {
  }

  public static class CheckSchema {
    @JsonProperty(defaultValue = "true")
    public boolean Enabled;
  }

  public static class HealthTypes implements TypesAsFields.FieldRegistry {
    @Override
    public Set<Class<?>> types() {
      // Collecting into a set keeps one entry per class even if several instances share a class.
      return HealthCheck.all().stream()
              .map(Object::getClass)
              .collect(Collectors.toSet());
    }

    @Override
    public Class<?> valueType(Class<?> type) {
      return CheckSchema.class;
    }
  }
}
