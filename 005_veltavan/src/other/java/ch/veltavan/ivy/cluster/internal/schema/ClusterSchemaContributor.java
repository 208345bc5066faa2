/*
 * Contributes cluster.json as a sub-file of the IVY yaml file, with ClusterSchema as its schema
 * class.
 */
package ch.veltavan.ivy.cluster.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class ClusterSchemaContributor implements SchemaContributor
{

  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("cluster.json");
  }

  @Override
  public Class<?> schema()
  {
    return ClusterSchema.class;
  }

}
