/*
 * Converts custom fields to and from flat string properties whose keys take the form
 * [prefix.]customFields.TYPE.NAME and whose values are raw script expressions. The serializer
 * builds one key per field, and the deserializer selects keys by the same prefix and splits them
 * back into type and name. Both sides resolve the prefix through getPrefix, so they must be given
 * the same optional outer prefix for a round trip to match.
 */
package ch.veltavan.ivy.process.model.value.converter;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Serializes custom fields to a property map and deserializes custom fields from a map.
 */
public final class CustomFieldsSerialization
{

  private static final String CUSTOM_FIELDS_PREFIX = "customFields";

  private CustomFieldsSerialization()
  {

  }

  /**
   * @see CustomFieldsSerializer#getPrefix()
   */
  public static String getPrefix(String taskPrefix)
  {
    // A null, empty or whitespace-only task prefix yields plain customFields, while taskConfig
    // gives taskConfig.customFields.
    if (StringUtils.isNotBlank(taskPrefix))
    {
      return taskPrefix + "." + CUSTOM_FIELDS_PREFIX;
    }
    return CUSTOM_FIELDS_PREFIX;
  }

  public static class CustomFieldsDeserializer
  {
    private static final String DEFAULT_TYPE = "STRING";
    private final Map<String, String> properties;
    private final String customFieldPropertyPrefix;

    public CustomFieldsDeserializer(Map<String, String> properties, String customFieldPropertyPrefix)
    {
      this.properties = properties;
      this.customFieldPropertyPrefix = customFieldPropertyPrefix;
    }

    public CustomFieldsDeserializer(Map<String, String> properties)
    {
      this(properties, null);
    }

    public List<CustomField> toCustomFields()
    {
      var prefix = CustomFieldsSerialization.getPrefix(customFieldPropertyPrefix);
      // Keeps every key that starts with the resolved prefix and returns the fields sorted by
      // their natural order, so the result does not depend on the map's key order.
      return properties.keySet().stream()
              .filter(propName -> propName.startsWith(prefix))
              .map(propName -> createCustomField(propName))
              .sorted()
              .collect(Collectors.toList());
    }

    private CustomField createCustomField(String propName)
    {
      // customFields.[TYPE].[NAME of the custom field. e.g. customField_42]
      String[] nameParts = propName.split("\\.");
      // The outer prefix is counted as a single dotted segment. For example, with prefix
      // taskConfig the key taskConfig.customFields.STRING.a.b splits into five parts, so the type
      // is read from index 2 and the name from index 3 on.
      int prefixLen = StringUtils.isBlank(customFieldPropertyPrefix) ? 0 : 1;
      var name = getName(nameParts, prefixLen);
      var typeString = getType(nameParts, prefixLen);
      var valueType = CustomField.Type.valueOf(typeString);
      IvyScriptExpression valueScript = new IvyScriptExpression(properties.get(propName));
      return new CustomField(name, valueScript, valueType);
    }

    private static String getName(String[] propNameParts, int prefixLen)
    {
      // without a part after the type, the name is empty
      if (propNameParts.length >= 3 + prefixLen)
      {
        // customFields.STRING.name.with.dots => name.with.dots is the custom field name
        String[] nameParts = Arrays.copyOfRange(propNameParts, 2 + prefixLen, propNameParts.length);
        return StringUtils.join(nameParts, '.');
      }
      return "";
    }

    private static String getType(String[] nameParts, int prefixLen)
    {
      if (nameParts.length >= 2 + prefixLen)
      {
        return nameParts[1 + prefixLen];
      }
      // A key that stops at the customFields segment has no type part and falls back to STRING;
      // the key customFields alone gives type STRING and an empty name.
      return DEFAULT_TYPE;
    }
  }

  public static class CustomFieldsSerializer
  {
    private final List<CustomField> newCustomFields;
    private final String prefix;

    public CustomFieldsSerializer(List<CustomField> newCustomFields)
    {
      this(newCustomFields, null);
    }

    public CustomFieldsSerializer(List<CustomField> newCustomFields, String prefix)
    {
      // A null list is replaced by an empty one, so toProperties then returns an empty map.
      this.newCustomFields = newCustomFields == null ? Collections.emptyList() : newCustomFields;
      this.prefix = prefix;
    }

    /**
     * Returns the prefix to be used for the properties.
     * <p>
     * A prefix - like `taskConfig` - could be extended to `taskConfig.customFields`
     * and results in `taskConfig.customFields.*. Without a `taskConfig` prefix, the
     * used prefix is `customFields.*`
     */
    public String getPrefix()
    {
      return CustomFieldsSerialization.getPrefix(prefix);
    }

    public Map<String, String> toProperties()
    {
      // If two fields produce the same key, meaning the same type and name, the first one in list
      // order is kept and the later one is dropped.
      return newCustomFields.stream()
              .collect(Collectors.toMap(
                      field -> createFieldName(field, prefix),
                      field -> field.getExpression().getRawExpression(),
                      (field1, field2) -> field1));
    }

    /**
     * Builds the key in the layout the deserializer reads: prefix taskConfig, type STRING and name
     * a give taskConfig.customFields.STRING.a, and a blank prefix is left out.
     */
    private static String createFieldName(CustomField field, String prefix)
    {
      StringBuilder builder = new StringBuilder();
      if (StringUtils.isNotBlank(prefix))
      {
        builder.append(prefix);
        builder.append('.');
      }
      builder.append(CUSTOM_FIELDS_PREFIX);
      builder.append('.');
      builder.append(field.getType());
      builder.append('.');
      builder.append(field.getName());
      return builder.toString();
    }
  }
}
