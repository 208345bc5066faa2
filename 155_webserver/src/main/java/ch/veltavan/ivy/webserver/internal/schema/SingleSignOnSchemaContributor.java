/*
 * Registers SingleSignOnSchema as the schema for the sso.json sub path added to YamlFile.IVY, via
 * both SchemaContributor methods.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class SingleSignOnSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("sso.json");
  }

  @Override
  public Class<?> schema() {
    return SingleSignOnSchema.class;
  }
}
