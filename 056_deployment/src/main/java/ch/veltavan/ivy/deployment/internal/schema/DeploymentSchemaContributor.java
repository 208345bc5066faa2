package ch.veltavan.ivy.deployment.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

/**
 * Pairs a deployment.json sub-entry of the IVY YAML file with DeploymentSchema as the class
 * describing that section.
 */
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
