/*
 * Registers the AppRestClientsSchema class as the schema for the rest-clients.json file placed
 * under the APP yaml location.
 */
package ch.veltavan.ivy.rest.client.config.io.schema.impl.app;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class RestSchemaAppContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.APP.addSub("rest-clients.json");
  }

  @Override
  public Class<?> schema() {
    return AppRestClientsSchema.class;
  }
}
