/*
 * Converts a case configuration to its schema and back. Name and description travel as raw macro
 * text, the category as its raw path, and the business-case flag as is. Custom fields are
 * converted one by one by a new CustomFieldAdapter.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.CaseSchema;

public class CaseAdapter implements SchemaValueAdapter<CaseConfig, CaseSchema>{

  @Override
  public CaseSchema toSchema(CaseConfig config) {
    var schema = new CaseSchema();
    schema.name = config.name().getRawMacro();
    schema.description = config.description().getRawMacro();
    schema.category = config.category().getRawPath();
    schema.attachToBusinessCase = config.shouldAttachToBusinessCase();
    schema.customFields = config.customFields().stream().map(new CustomFieldAdapter()::toSchema).toList();
    return schema;
  }

  @Override
  public CaseConfig toValue(CaseSchema schema) {
    // Builds the config by chaining from the empty config, each call taking the previous result.
    // schema.customFields is streamed without a check, so it must not be null.
    return CaseConfig.EMPTY
        .setName(schema.name)
        .setDescription(schema.description)
        .category(new CategoryPath(schema.category))
        .attachToBusinessCase(schema.attachToBusinessCase)
        .customFields(schema.customFields.stream().map(new CustomFieldAdapter()::toValue).toList());
  }

}
