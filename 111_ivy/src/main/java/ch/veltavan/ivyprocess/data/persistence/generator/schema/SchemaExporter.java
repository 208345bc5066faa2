package ch.veltavan.ivyprocess.data.persistence.generator.schema;

import ch.veltavan.ivy.application.IProcessModelVersion;

import jakarta.persistence.spi.PersistenceUnitInfo;

/**
 * Creates the tables of the entities of a persistence unit (existing tables are not dropped).
 */
public class SchemaExporter
{
  private final SchemaGeneration generation;

  /**
   * @param unitInfo the persistence unit
   * @param preview true to only produce the script, false to also run it on the database
   * @param pmv the process model version the unit belongs to
   */
  public SchemaExporter(PersistenceUnitInfo unitInfo, boolean preview, IProcessModelVersion pmv)
  {
    this.generation = new SchemaGeneration(unitInfo, preview, pmv);
  }

  public Result export()
  {
    return generation.run("create");
  }
}
