/*
 * Registers WebServiceClientsSchema as the schema of the application's webservice-clients.json
 * file through the SchemaContributor hooks.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class WebServiceSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.APP.addSub("webservice-clients.json");
  }

  @Override
  public Class<?> schema() {
    return WebServiceClientsSchema.class;
  }
}
