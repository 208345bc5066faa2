/*
 * Pairs the workflow.json sub-entry of YamlFile.IVY with WorkflowSchema as its schema class,
 * through the two methods of SchemaContributor.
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
