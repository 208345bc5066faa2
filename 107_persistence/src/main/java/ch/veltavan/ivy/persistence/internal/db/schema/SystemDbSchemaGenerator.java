/*
 * Contributes the system database schema, naming SystemDbSchema as its model and system-db.json as
 * the sub-entry of YamlFile.IVY.
 */
package ch.veltavan.ivy.persistence.internal.db.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class SystemDbSchemaGenerator implements SchemaContributor
{

  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("system-db.json");
  }

  @Override
  public Class<?> schema()
  {
    return SystemDbSchema.class;
  }

}
