/*
 * Registers SearchEngineSchema as the schema of a sub file named searchengine.json under
 * YamlFile.IVY, through the two SchemaContributor hooks.
 */
package ch.veltavan.ivy.searchengine.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class SearchEngineSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("searchengine.json");
  }

  @Override
  public Class<?> schema() {
    return SearchEngineSchema.class;
  }
}
