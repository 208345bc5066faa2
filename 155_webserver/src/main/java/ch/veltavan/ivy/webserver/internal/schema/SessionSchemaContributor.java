/*
 * Registers SessionSchema as the schema for the session.json sub path added to YamlFile.IVY, via
 * both SchemaContributor methods.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class SessionSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("session.json");
  }

  @Override
  public Class<?> schema() {
    return SessionSchema.class;
  }

}
