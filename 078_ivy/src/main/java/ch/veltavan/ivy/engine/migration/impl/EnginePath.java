/*
 * Immutable pair of an engine's install folder and its configuration folder; configuration
 * defaults to location/configuration when it is not given.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.engine.migration.MigrationEngine;

import java.nio.file.Path;

public record EnginePath(Path location, Path configuration) implements MigrationEngine {

  public EnginePath(Path location) {
    this(location, null);
  }

  public EnginePath(Path location, Path configuration) {
    // A null location is rejected before the default is derived from it with resolve.
    API.checkParameterNotNull(location, "location");
    this.location = location;
    this.configuration = configuration == null ? location.resolve("configuration")
            : configuration;
  }

}
