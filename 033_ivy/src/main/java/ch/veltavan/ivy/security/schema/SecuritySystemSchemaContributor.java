/*
 * Registers SecuritySystemSchema as the schema for the security-system.json sub-entry of the IVY
 * YAML file.
 */
package ch.veltavan.ivy.security.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class SecuritySystemSchemaContributor implements SchemaContributor {
  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("security-system.json");
  }

  @Override
  public Class<?> schema() {
    return SecuritySystemSchema.class;
  }
}
