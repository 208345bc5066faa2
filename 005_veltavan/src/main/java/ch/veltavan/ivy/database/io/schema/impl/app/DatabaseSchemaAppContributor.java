/*
 * Ties databases.json under the app YAML location to AppDatabasesSchema, the app-level counterpart
 * of DatabaseSchemaContributor.
 */
package ch.veltavan.ivy.database.io.schema.impl.app;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class DatabaseSchemaAppContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.APP.addSub("databases.json");
  }

  @Override
  public Class<?> schema() {
    return AppDatabasesSchema.class;
  }
}
