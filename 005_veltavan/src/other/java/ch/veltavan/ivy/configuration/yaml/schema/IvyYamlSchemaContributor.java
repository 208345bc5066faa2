/*
 * Pairs YamlFile.IVY with IvySchemaRoot, so the top-level schema class describes the root Ivy YAML
 * file.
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
