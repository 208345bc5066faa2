/*
 * Registers RestClientsSchema as the schema for the rest-clients.json sub-entry of YamlFile.APP:
 * yaml() names the file and schema() gives the class describing it.
 */
package ch.veltavan.ivy.rest.client.config.io.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class RestSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.APP.addSub("rest-clients.json");
  }

  @Override
  public Class<?> schema()
  {
    return RestClientsSchema.class;
  }
}
