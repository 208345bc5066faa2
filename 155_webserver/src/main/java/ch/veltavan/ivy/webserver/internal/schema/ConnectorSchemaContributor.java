/*
 * Registers ConnectorSchema as the schema for the connector.json sub path added to YamlFile.IVY,
 * returning both through the SchemaContributor methods.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class ConnectorSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("connector.json");
  }

  @Override
  public Class<?> schema() {
    return ConnectorSchema.class;
  }
}
