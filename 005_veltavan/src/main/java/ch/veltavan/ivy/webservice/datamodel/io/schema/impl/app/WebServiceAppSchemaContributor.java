/*
 * Registers AppWsClientsSchema as the schema for webservice-clients.json under the APP YAML
 * location, the app-level counterpart of WebServiceSchemaContributor.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema.impl.app;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class WebServiceAppSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.APP.addSub("webservice-clients.json");
  }

  @Override
  public Class<?> schema() {
    return AppWsClientsSchema.class;
  }
}
