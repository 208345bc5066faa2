/*
 * Registers ErrorsSchema as the schema for the errors.json sub path added to YamlFile.IVY, via the
 * two SchemaContributor methods.
 */
package ch.veltavan.ivy.webserver.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class ErrorSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("errors.json");
  }

  @Override
  public Class<?> schema() {
    return ErrorsSchema.class;
  }
}
