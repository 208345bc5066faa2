/*
 * Ties the databases.json file under the config YAML location to the DatabasesSchema class, so
 * that file's schema is described by that class's fields.
 */
package ch.veltavan.ivy.database.io.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class DatabaseSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.CONFIG.addSub("databases.json");
  }

  @Override
  public Class<?> schema() {
    return DatabasesSchema.class;
  }

}
