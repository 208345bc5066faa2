/*
 * Binds IvySchemaRoot as the schema of the ivy YAML file itself, while other contributors add
 * sub-files under it.
 */
package ch.veltavan.ivy.configuration.yaml.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class IvyYamlSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY;
  }

  @Override
  public Class<?> schema() {
    return IvySchemaRoot.class;
  }

}
