/*
 * Registers DataDirectorySchema as the data-directory.json sub-schema under the ivy YAML file,
 * which is the target that IvySchemaRoot's Data field references.
 */
package ch.veltavan.ivy.configuration.yaml.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class DataDirectorySchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("data-directory.json");
  }

  @Override
  public Class<?> schema() {
    return DataDirectorySchema.class;
  }
}
