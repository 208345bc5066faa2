package ch.veltavan.ivy.application.config.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

/**
 * Contributes the schema of the introduced {@link AppSchemaRoot}
 * for the given {@link YamlFile}.
 */
public class AppSchemaContributor implements SchemaContributor
{
  @Override
  public YamlFile yaml()
  {
    // Pairs app.yaml with AppSchemaRoot, whose fields define the schema for that file.
    return YamlFile.APP;
  }

  @Override
  public Class<?> schema()
  {
    return AppSchemaRoot.class;
  }

}
