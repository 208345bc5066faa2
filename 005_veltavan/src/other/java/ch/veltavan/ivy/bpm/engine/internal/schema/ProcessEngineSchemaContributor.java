/*
 * Registers ProcessEngineSchema as the schema of a process-engine.json sub-file below YamlFile.IVY
 * through the two SchemaContributor hooks.
 */
package ch.veltavan.ivy.bpm.engine.internal.schema;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

public class ProcessEngineSchemaContributor implements SchemaContributor {

  @Override
  public YamlFile yaml() {
    return YamlFile.IVY.addSub("process-engine.json");
  }

  @Override
  public Class<?> schema() {
    return ProcessEngineSchema.class;
  }

}
