/*
 * Exposes an engine's location and its configuration directory.
 */
package ch.veltavan.ivy.engine.migration;

import java.nio.file.Path;

public interface MigrationEngine {

  Path location();

  Path configuration();

}
