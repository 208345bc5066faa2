/*
 * Registers UpdateSchema as the schema for the update.json sub-file of the IVY YAML configuration.
 */
package ch.veltavan.ivy.update.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class UpdateSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("update.json");
  }

  @Override
  public Class<?> schema()
  {
    return UpdateSchema.class;
  }

}
