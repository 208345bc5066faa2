package ch.veltavan.ivy.process.schema.wf;

/**
 * A custom field that can be attached to a case or task.
 *
 * @param name  the name of the custom field
 * @param type  the type of the custom field
 * @param value the value the custom field
 */
public record CustomFieldSchema(String name, FieldTypeSchema type, String value)
{}
