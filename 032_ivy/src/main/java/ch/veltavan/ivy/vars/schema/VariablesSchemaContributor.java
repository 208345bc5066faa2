/*
 * Registers the variables schema by pairing the variables YAML file with VariablesSchema as the
 * class that describes its structure.
 */
package ch.veltavan.ivy.vars.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.vars.internal.datamodel.VariableConfig;

@SuppressWarnings("restriction")
public class VariablesSchemaContributor implements SchemaContributor {

  public static final String JSON = "variables.json";

  @Override
  public YamlFile yaml() {
    return VariableConfig.YAML_FILE;
  }

  @Override
  public Class<?> schema() {
    return VariablesSchema.class;
  }

}
