/*
 * Registers DatabasesSchema as the schema for the databases.json sub-entry of the application YAML
 * file, the same YamlFile that DatabaseSerializer declares as DB_YAML.
 */
package ch.veltavan.ivy.database.io.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class DatabaseSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.APP.addSub("databases.json");
  }

  @Override
  public Class<?> schema()
  {
    return DatabasesSchema.class;
  }
}
