/*
 * Registers the RestClientsSchema class as the schema for the rest-clients.json file placed under
 * the CONFIG yaml location.
 */
package ch.veltavan.ivy.rest.client.config.io.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class RestSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.CONFIG.addSub("rest-clients.json");
  }

  @Override
  public Class<?> schema() {
    return RestClientsSchema.class;
  }

}
