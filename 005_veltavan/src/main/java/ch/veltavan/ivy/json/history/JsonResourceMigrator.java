package ch.veltavan.ivy.json.history;

/**
 * Process step by step updates on JSON resources
 * <p> may be a pipeline of converter that get applied
 */
public interface JsonResourceMigrator {

  /**
   * Reads the current JSON resource version.
   *
   * @return the version of the current resource
   */
  JsonVersion readVersion();

  /**
  * Migrates the current resource to the latest provided Axon Ivy version.
  *
  * @return <code>true</code> if the resource schema got updated and <code>false</code> if no change was necessary
  */
  boolean migrateToLatest();

  /**
   * Migrates the current resource to the provided version.
   *
   * @param version to migrate the resource to
   * @return <code>true</code> if the resource schema got updated and <code>false</code> if no change was necessary
   */
  boolean migrateTo(JsonVersion version);
}
