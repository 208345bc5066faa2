package ch.veltavan.ivy.process.schema.wf;

import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.script.Macro;

import java.util.List;

/**
 * Case settings. name and description accept macros. Custom field types are limited to the
 * FieldTypeSchema values. attachToBusinessCase reuses the process instance instead of creating a
 * business case.
 */
public class CaseSchema
{
  /**
   * Provides a description for the case.
   */
  @MultiLine
  @Macro
  public String name;
  /**
   * Supports ivy macros to provide HTML descriptions for the case.
   * Using ivy macros multiple HTML descriptions can be provided for the case.
   */
  @MultiLine
  @Macro
  public String description;
  /**
   * Defines the case category.
   */
  public String category;
  /**
   * Prevents the creation of a new business case, using the process instance instead.
   */
  public boolean attachToBusinessCase;
  /**
   *  Specifies the custom fields of the case, the currently supported field types are String, Text, Number and Timestamp.
   */
  public List<CustomFieldSchema> customFields;

}
