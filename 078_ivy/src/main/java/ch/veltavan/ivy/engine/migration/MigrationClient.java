/*
 * Receives every MigrationEvent a migration emits.
 */
package ch.veltavan.ivy.engine.migration;

public interface MigrationClient {

  void event(MigrationEvent event);

}
