package ch.veltavan.ivy.process.schema.wf;

/**
 * The types of the custom fields.
 */
public enum FieldTypeSchema
{
  /**
   * Only these four types are accepted for custom field values.
   */
  STRING,
  TEXT,
  NUMBER,
  TIMESTAMP
}
