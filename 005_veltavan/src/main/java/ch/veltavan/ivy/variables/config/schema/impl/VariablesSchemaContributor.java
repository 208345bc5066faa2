/*
 * Links the same VariablesSchema to the YAML file declared by VariableModel, alongside the
 * app-level variables.json contributor.
 */
package ch.veltavan.ivy.variables.config.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.variables.config.datamodel.impl.VariableModel;

public class VariablesSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return VariableModel.YAML_FILE;
  }

  @Override
  public Class<?> schema() {
    return VariablesSchema.class;
  }

}
