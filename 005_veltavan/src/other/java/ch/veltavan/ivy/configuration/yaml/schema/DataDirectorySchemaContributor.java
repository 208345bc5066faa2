/*
 * Registers DataDirectorySchema for the data-directory.json sub-entry under YamlFile.IVY. yaml()
 * supplies the file and schema() supplies the class.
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
