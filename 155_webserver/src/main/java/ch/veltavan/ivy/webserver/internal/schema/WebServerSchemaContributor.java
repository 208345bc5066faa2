/*
 * Registers WebServerSchema as the schema for the webserver.json sub-file of the IVY YAML
 * configuration.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class WebServerSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("webserver.json");
  }

  @Override
  public Class<?> schema() {
    return WebServerSchema.class;
  }

}
