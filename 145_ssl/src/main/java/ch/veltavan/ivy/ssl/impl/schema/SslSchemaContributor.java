/*
 * Registers SslSchema as the schema for the ssl.json sub-entry of the IVY YAML file.
 */
package ch.veltavan.ivy.ssl.impl.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class SslSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("ssl.json");
  }

  @Override
  public Class<?> schema()
  {
    return SslSchema.class;
  }

}
