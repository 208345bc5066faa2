/*
 * Immutable value describing one logger's configuration and runtime state, assembled field by
 * field through the package-private Builder and exposed through the LogLogger interface. Callers
 * get a builder from the logger name, chain setters in any order, and finish with build(). Any
 * field left unset keeps its Java default (null strings, false flags), except the appender routes,
 * which default to an empty list.
 */
package ch.veltavan.ivy.log.management.impl;

import ch.veltavan.ivy.log.management.LogAppenderRoute;
import ch.veltavan.ivy.log.management.LogLogger;

import java.util.List;

public record LogLoggerImpl(
    String name,
    String parent,
    String configuredLevel,
    String effectiveLevel,
    boolean instantiated,
    boolean additive,
    boolean explicitlyConfigured,
    boolean runtimeOverride,
    List<LogAppenderRoute> appenderRoutes)
    implements LogLogger {

  /**
   * The name is the only value fixed at creation, and every other component is optional.
   */
  static Builder builder(String loggerName) {
    return new Builder(loggerName);
  }

  static final class Builder {

    private final String name;
    private String parent;
    private String configuredLevel;
    private String effectiveLevel;
    private boolean instantiated;
    private boolean additive;
    private boolean explicitlyConfigured;
    private boolean runtimeOverride;
    /**
     * Starts as an empty immutable list, so a built logger carries null routes only if a caller
     * passes null explicitly.
     */
    private List<LogAppenderRoute> appenderRoutes = List.of();

    private Builder(String loggerName) {
      this.name = loggerName;
    }

    Builder parent(String newParent) {
      this.parent = newParent;
      return this;
    }

    Builder configuredLevel(String newConfiguredLevel) {
      this.configuredLevel = newConfiguredLevel;
      return this;
    }

    Builder effectiveLevel(String newEffectiveLevel) {
      this.effectiveLevel = newEffectiveLevel;
      return this;
    }

    Builder instantiated(boolean newInstantiated) {
      this.instantiated = newInstantiated;
      return this;
    }

    Builder additive(boolean newAdditive) {
      this.additive = newAdditive;
      return this;
    }

    Builder explicitlyConfigured(boolean newExplicitlyConfigured) {
      this.explicitlyConfigured = newExplicitlyConfigured;
      return this;
    }

    Builder runtimeOverride(boolean newRuntimeOverride) {
      this.runtimeOverride = newRuntimeOverride;
      return this;
    }

    Builder appenderRoutes(List<LogAppenderRoute> newAppenderRoutes) {
      this.appenderRoutes = newAppenderRoutes;
      return this;
    }

    /**
     * Each call creates a new record from the builder's current values, so one builder can produce
     * several snapshots.
     */
    LogLogger build() {
      return new LogLoggerImpl(
          name,
          parent,
          configuredLevel,
          effectiveLevel,
          instantiated,
          additive,
          explicitlyConfigured,
          runtimeOverride,
          appenderRoutes);
    }
  }
}
