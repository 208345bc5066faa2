/*
 * Describes the custom-field YAML shape for JSON schema generation. A CustomFields object holds
 * Tasks, Cases and Starts maps from field name to field schema. Property names match the YAML keys
 * the reader and writer use. Each field schema is also a map of strings, matching the free-form
 * string attributes the reader keeps next to the named ones.
 */
package ch.veltavan.ivy.custom.field.config.io.schema.impl;

import ch.veltavan.ivy.custom.field.config.CustomFieldType;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.Map;

/**
 * For JSON schema generation
 */
public class CustomFieldsSchemaRoot
{
    public CustomFields CustomFields;

    public static class CustomFields
    {
      public Map<String, CustomFieldSchema> Tasks;
      public Map<String, CustomFieldSchema> Cases;
      public Map<String, CustomFieldSchema> Starts;
    }

    public static abstract class CustomFieldSchema implements Map<String, String>
    {
      public String Label;
      public String Description;
      public String Category;
      public CustomFieldType Type;
      @JsonPropertyDescription("Controls whether this field should be visible to end users: e.g. in the Portal or in statistics.")
      public boolean Hidden;
    }
}
