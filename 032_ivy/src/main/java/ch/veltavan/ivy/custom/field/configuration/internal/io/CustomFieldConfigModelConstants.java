/*
 * YAML key names shared by the custom field reader and writer: sections under CustomFields and
 * per-field attribute names.
 */
package ch.veltavan.ivy.custom.field.configuration.internal.io;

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
