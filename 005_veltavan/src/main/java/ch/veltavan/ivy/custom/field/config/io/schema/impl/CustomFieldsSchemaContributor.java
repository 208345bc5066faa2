/*
 * Registers the schema described by CustomFieldsSchemaRoot under the name custom-fields.json, as a
 * sub-entry of the config YAML file.
 */
package ch.veltavan.ivy.custom.field.config.io.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class CustomFieldsSchemaContributor implements SchemaContributor
{

  @Override
  public YamlFile yaml()
  {
    return YamlFile.CONFIG.addSub("custom-fields.json");
  }

  @Override
  public Class<?> schema()
  {
    return CustomFieldsSchemaRoot.class;
  }
}
