/*
 * Maps custom fields to a flat property map and back, using keys of the form
 * [taskPrefix.]customFields.<type>.<name>, where the name may itself contain dots. The serializer
 * builds one key per field from its type and name, with the raw expression as the value. The
 * deserializer keeps the keys that start with the same prefix, splits them on dots to recover the
 * type and name, and returns the fields in their natural sort order.
 */
package ch.veltavan.ivy.process.acl.element.value;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class CustomFieldsSerialization
{
  private final static String CUSTOM_FIELDS_PREFIX = "customFields";

  private CustomFieldsSerialization()
  {
    // static
  }
  
  /**
   * For example, "task" gives "task.customFields", while a null or blank prefix gives just
   * "customFields".
   */
  public static String getPrefix(String taskPrefix)
  {
    if (StringUtils.isNotBlank(taskPrefix))
    {
      return new StringBuilder()
              .append(taskPrefix)
              .append(".")
              .append(CUSTOM_FIELDS_PREFIX)
              .toString();
    }
    return CUSTOM_FIELDS_PREFIX;
  }
  
  public static class CustomFieldsDeserializer
  {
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
      String prefix = CustomFieldsSerialization.getPrefix(customFieldPropertyPrefix);
      return properties.keySet().stream()
              .filter(propName -> propName.startsWith(prefix))
              .map(propName -> createCustomField(propName))
              .sorted()
              .collect(Collectors.toList());
    }

    private CustomField createCustomField(String propName)
    {
      String[] nameParts = propName.split("\\.");
      // A task prefix adds exactly one leading segment. For example,
      // "task.customFields.STRING.a.b" splits into [task, customFields, STRING, a, b]; with
      // prefixLen 1, the type is read at index 2 ("STRING") and the name is indexes 3 onward
      // joined back as "a.b".
      int prefixLen = StringUtils.isBlank(customFieldPropertyPrefix) ? 0 : 1;
      String name = getName(nameParts, prefixLen);
      String typeString = getType(nameParts, prefixLen);
      // valueOf throws IllegalArgumentException if the type segment matches no CustomField.Type
      // constant.
      CustomField.Type valueType = CustomField.Type.valueOf(typeString);
      IvyScriptExpression valueScript = new IvyScriptExpression(properties.get(propName));
      return new CustomField(name, valueScript, valueType);
    }

    private static String getName(String[] propNameParts, int prefixLen)
    {
      // a name is only present for customFields.<custom-type>.<custom-name>
      if (propNameParts.length >= 3 + prefixLen)
      {
        String[] nameParts = Arrays.copyOfRange(propNameParts, 2 + prefixLen, propNameParts.length);
        return StringUtils.join(nameParts, '.');
      }
      // A key such as "customFields.NUMBER" has no name segment, so the field gets an empty name.
      return StringUtils.EMPTY;
    }

    private static String getType(String[] nameParts, int prefixLen)
    {
      if (nameParts.length >= 2 + prefixLen)
      {
        return nameParts[1 + prefixLen];
      }
      // A bare "customFields" key has no type segment and defaults to the STRING type.
      return CustomFieldType.STRING.name();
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
      // A null list is treated as empty, so toProperties then returns an empty map.
      this.newCustomFields = newCustomFields == null ? Collections.emptyList() : newCustomFields;
      this.prefix = prefix;
    }

    public String getPrefix()
    {
      return CustomFieldsSerialization.getPrefix(prefix);
    }
    
    public Map<String,String> toProperties()
    {
      // Two fields with the same type and name map to the same key; the merge function keeps the
      // first one and drops the rest.
      return newCustomFields.stream()
              .collect(
                      Collectors.toMap(field -> createFieldName(field, prefix)
                      , field -> field.getExpression().getRawExpression()
                      , (field1, field2) -> field1));        
    }

    private static String createFieldName(CustomField field, String prefix)
    {
      StringBuilder builder = new StringBuilder();
      // For example, prefix "task", type STRING and name "a" give "task.customFields.STRING.a"; a
      // blank prefix drops the "task." part.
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
