/*
 * Registers SystemDbSchema as the schema class for the system-db.json sub-file of the IVY YAML
 * file.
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
