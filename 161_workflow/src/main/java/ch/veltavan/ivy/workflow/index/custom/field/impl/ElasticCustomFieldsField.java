/*
 * JSON property names of the three typed maps in ElasticCustomFields.
 */
package ch.veltavan.ivy.workflow.index.custom.field.impl;

public interface ElasticCustomFieldsField {
  String NUMBERS = "numbers";
  String STRINGS = "strings";
  String TIMESTAMPS = "timestamps";
}
