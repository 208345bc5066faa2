/*
 * Converts a user config to a ProgramConfigSchema map by copying its raw entries, and builds a
 * UserConfig directly from the schema when reading.
 */
package ch.veltavan.ivy.process.schema.adapter.java;

import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.java.ProgramConfigSchema;

public class UserConfigAdapter implements SchemaValueAdapter<UserConfig, ProgramConfigSchema> {

  @Override
  public ProgramConfigSchema toSchema(UserConfig value) {
    // A new schema map is filled with putAll, so it holds every raw entry of the config.
    var schema = new ProgramConfigSchema();
    var userConfigs = value.getRawValue();
    schema.putAll(userConfigs);
    return schema;
  }

  @Override
  public UserConfig toValue(ProgramConfigSchema schema) {
    // The schema map itself is handed to UserConfig.
    return new UserConfig(schema);
  }

}
