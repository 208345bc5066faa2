/*
 * Supplies the config schema system with one pairing: the workflow.json file beneath the IVY YAML
 * root, validated against WorkflowSchema.
 */
package ch.veltavan.ivy.workflow.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class WorkflowSchemaContributor implements SchemaContributor
{

  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("workflow.json");
  }

  @Override
  public Class<?> schema()
  {
    return WorkflowSchema.class;
  }

}
