/*
 * Contributes the translation services schema as the sub-file "translation-service.json" of the
 * IVY yaml file.
 */
package ch.veltavan.ivy.translation.service.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class TranslationServicesSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("translation-service.json");
  }

  @Override
  public Class<?> schema() {
    return TranslationServicesSchema.class;
  }
}
