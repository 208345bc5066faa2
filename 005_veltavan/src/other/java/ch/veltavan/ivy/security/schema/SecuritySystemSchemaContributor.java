/*
 * Supplies SecuritySystemSchema as the schema class for the YAML file that
 * YamlFile.IVY.addSub("security-system.json") returns.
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
