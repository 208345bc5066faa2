/*
 * Registers ReverseProxySchema as the schema for the reverse-proxy.json sub path added to
 * YamlFile.IVY, via both SchemaContributor methods.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class ReverseProxySchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("reverse-proxy.json");
  }

  @Override
  public Class<?> schema() {
    return ReverseProxySchema.class;
  }
}
