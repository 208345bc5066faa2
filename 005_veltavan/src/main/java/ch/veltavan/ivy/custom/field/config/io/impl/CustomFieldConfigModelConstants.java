/*
 * Shared YAML key names for custom-field configuration: the root section, its three per-kind
 * sections and the per-field attribute keys used by the reader and writer.
 */
package ch.veltavan.ivy.custom.field.config.io.impl;

public interface CustomFieldConfigModelConstants
{
  String CUSTOM_FIELDS = "CustomFields";
  String TASKS = "Tasks";
  String CASES = "Cases";
  String STARTS = "Starts";

  String LABEL = "Label";
  String DESCRIPTION = "Description";
  String CATEGORY = "Category";
  String TYPE = "Type";
  String HIDDEN = "Hidden";
}
