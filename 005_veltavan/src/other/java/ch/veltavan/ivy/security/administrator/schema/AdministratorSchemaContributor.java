/*
 * Contributes AdministratorSchema as the schema for the YAML file formed by adding
 * administrator.json under YamlFile.IVY.
 */
package ch.veltavan.ivy.security.administrator.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class AdministratorSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.IVY.addSub("administrator.json");
  }

  @Override
  public Class<?> schema()
  {
    return AdministratorSchema.class;
  }

}
