/*
 * Registers the data cache schema class against a sub-file of the IVY YAML configuration, pairing
 * that file with the schema.
 */
package ch.veltavan.ivy.data.cache.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class DataCacheSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("data-cache.json");
  }

  @Override
  public Class<?> schema()
  {
    return DataCacheSchema.class;
  }
}
