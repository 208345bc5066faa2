/*
 * Registers the custom fields schema: yaml() places the "custom-fields.json" sub-file under the
 * application YAML file, and schema() supplies the root class that describes it.
 */
package ch.veltavan.ivy.custom.field.config.io.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

/**
 * Join schema into Json-Schema.
 */
@SuppressWarnings("restriction")
public class CustomFieldsSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    return YamlFile.APP.addSub("custom-fields.json");
  }

  @Override
  public Class<?> schema()
  {
    return CustomFieldsSchemaRoot.class;
  }
  
}
