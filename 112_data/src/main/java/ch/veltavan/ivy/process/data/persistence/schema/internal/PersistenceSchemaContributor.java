/*
 * Registers PersistenceSchema as the schema of a persistence.json sub-file under the IVY YAML
 * file, so its fields take part in configuration schema generation.
 */
package ch.veltavan.ivy.process.data.persistence.schema.internal;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class PersistenceSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("persistence.json");
  }

  @Override
  public Class<?> schema() {
    return PersistenceSchema.class;
  }

}
