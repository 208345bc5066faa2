/*
 * Pairs the system-task settings with their YAML file: yaml() derives the "system-task.json" entry
 * from YamlFile.IVY, and schema() supplies SystemTaskSchema as its structure.
 */
package ch.veltavan.ivy.system.task.impl.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class SystemTaskSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("system-task.json");
  }

  @Override
  public Class<?> schema()
  {
    return SystemTaskSchema.class;
  }

}
