/*
 * Registers HealthCheckSchema as the schema for a health-check.json sub-entry of the IVY YAML
 * file.
 */
package ch.veltavan.ivy.health.check.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class HealthCheckSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("health-check.json");
  }

  @Override
  public Class<?> schema() {
    return HealthCheckSchema.class;
  }
}
