/*
 * Registers VariablesSchema as the schema for a file named variables.json, placed as a sub-entry
 * of the app-level YamlFile.
 */
package ch.veltavan.ivy.variables.config.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class VariablesAppSchemaContributor implements SchemaContributor {

  public static final String JSON = "variables.json";

  @Override
  public YamlFile yaml() {
    return YamlFile.APP.addSub(JSON);
  }

  @Override
  public Class<?> schema() {
    return VariablesSchema.class;
  }

}
