/*
 * Pairs the health-check.json entry, added as a sub-file of YamlFile.IVY, with HealthCheckSchema
 * as the class that supplies its schema.
 */
package ch.veltavan.ivy.health.check.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class HealthCheckSchemaContributor implements SchemaContributor
{

  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("health-check.json");
  }

  @Override
  public Class<?> schema()
  {
    return HealthCheckSchema.class;
  }
}
