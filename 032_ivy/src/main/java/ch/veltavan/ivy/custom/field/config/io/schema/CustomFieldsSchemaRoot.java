package ch.veltavan.ivy.custom.field.config.io.schema;

import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.Map;

@SuppressWarnings("restriction")
public class CustomFieldsSchemaRoot
{
  /**
   * Jackson uses public field names as property names, so the capitalized names are the YAML keys:
   * CustomFields, then Tasks, Cases and Starts.
   */
  public CustomFields CustomFields;

  public static class CustomFields
  {
    /**
     * Map keys are the custom field names; each value declares one field.
     */
    public Map<String, CustomFieldSchema> Tasks;
    public Map<String, CustomFieldSchema> Cases;
    public Map<String, CustomFieldSchema> Starts;
  }

  /**
   * Also a map, so further custom attributes are allowed next to the known properties.
   */
  public abstract static class CustomFieldSchema implements Map<String, String>
  {
    /**
     * The default value of the label
     */
    public String Label;

    /**
     * The default value of the description
     */
    public String Description;

    /**
     * The default category of the value of the custom field
     */
    public String Category;

    /**
     * The type of the value of the custom field
     */
    public CustomFieldType Type;

    /**
     * If a custom field should be hidden
     */
    @JsonPropertyDescription("Controls whether this field should be visible to end users: e.g. in the Portal or in statistics.")
    public boolean Hidden;
  }
}
