/*
 * Pairs the yaml location deployment.json, added under YamlFile.IVY, with DeploymentSchema as the
 * class that describes its content.
 */
package ch.veltavan.ivy.deployment.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class DeploymentSchemaContributor implements SchemaContributor
{

  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("deployment.json");
  }

  @Override
  public Class<?> schema()
  {
    return DeploymentSchema.class;
  }

}
