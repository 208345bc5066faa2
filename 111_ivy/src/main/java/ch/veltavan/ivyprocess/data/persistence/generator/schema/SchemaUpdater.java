package ch.veltavan.ivyprocess.data.persistence.generator.schema;

import ch.veltavan.ivy.application.IProcessModelVersion;

import jakarta.persistence.spi.PersistenceUnitInfo;

/**
 * Brings the database schema of a persistence unit up to its entities: adds the missing tables
 * and columns.
 */
public class SchemaUpdater
{
  private final SchemaGeneration generation;

  /**
   * @param unitInfo the persistence unit
   * @param preview true to only produce the script, false to also run it on the database
   * @param pmv the process model version the unit belongs to
   */
  public SchemaUpdater(PersistenceUnitInfo unitInfo, boolean preview, IProcessModelVersion pmv)
  {
    this.generation = new SchemaGeneration(unitInfo, preview, pmv);
  }

  public Result update()
  {
    return generation.run("update");
  }
}
