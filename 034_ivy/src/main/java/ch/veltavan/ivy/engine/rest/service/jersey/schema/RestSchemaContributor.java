/*
 * Registers RestSchema as the schema for the "rest.json" sub-entry of the IVY YAML file through
 * the SchemaContributor hooks.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class RestSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("rest.json");
  }

  @Override
  public Class<?> schema() {
    return RestSchema.class;
  }

}
