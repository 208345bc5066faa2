/*
 * Registers WebServiceClientsSchema as the schema for a webservice-clients.json under the CONFIG
 * YAML location, the platform-level counterpart of WebServiceAppSchemaContributor.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class WebServiceSchemaContributor implements SchemaContributor {
  @Override
  public YamlFile yaml() {
    return YamlFile.CONFIG.addSub("webservice-clients.json");
  }

  @Override
  public Class<?> schema() {
    return WebServiceClientsSchema.class;
  }
}
