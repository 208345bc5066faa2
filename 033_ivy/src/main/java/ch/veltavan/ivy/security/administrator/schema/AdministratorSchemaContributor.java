/*
 * Supplies AdministratorSchema as the schema attached to the administrator.json sub-entry of the
 * IVY YAML file.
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
