/*
 * Contributes a schema by pairing a formats.json file under the CONFIG YAML location with the
 * FormatsSchema class.
 */
package ch.veltavan.ivy.format.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class FormatsSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.CONFIG.addSub("formats.json");
  }

  @Override
  public Class<?> schema() {
    return FormatsSchema.class;
  }

}
