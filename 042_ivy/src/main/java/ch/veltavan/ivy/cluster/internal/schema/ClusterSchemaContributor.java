/*
 * Registers ClusterSchema as the schema of a cluster.json sub-file under the IVY yaml file.
 */
package ch.veltavan.ivy.cluster.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class ClusterSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("cluster.json");
  }

  @Override
  public Class<?> schema() {
    return ClusterSchema.class;
  }

}
