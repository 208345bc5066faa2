/*
 * Registers BootSchema as the schema for a "boot.json" entry added under the IVY YAML file.
 */
package ch.veltavan.ivy.server.impl.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class BootSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("boot.json");
  }

  @Override
  public Class<?> schema()
  {
    return BootSchema.class;
  }
}
