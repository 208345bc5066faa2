/*
 * Pairs the origin and target engines, rejects null for either, and derives the migration mode
 * from whether both share one location.
 */
package ch.veltavan.ivy.engine.migration;

import ch.veltavan.api.API;
import ch.veltavan.ivy.engine.migration.impl.EnginePath;

import java.nio.file.Path;

/**
 * Origin and target engines
 *
 * @param origin the origin (old) engine
 * @param target the target (new) engine
 */
public record MigrationEngines(MigrationEngine origin, MigrationEngine target) {

	public static MigrationEngines of(Path origin, Path target) {
	  return new MigrationEngines(origin, target);
	}

	/**
	 * Path arguments are wrapped in EnginePath.
	 */
	public MigrationEngines(Path origin, Path target) {
	  this(new EnginePath(origin), new EnginePath(target));
	}

	public MigrationEngines {
		API.checkParameterNotNull(origin, "origin");
		API.checkParameterNotNull(target, "target");
	}

  public EngineMigrator.Mode mode() {
    // Compares absolute paths without normalizing, so a relative "engine" with working directory
    // /opt equals /opt/engine and gives IN_PLACE.
    if (origin.location().toAbsolutePath().equals(target.location().toAbsolutePath())) {
      return EngineMigrator.Mode.IN_PLACE;
    }
    return EngineMigrator.Mode.STANDARD;
  }

}
