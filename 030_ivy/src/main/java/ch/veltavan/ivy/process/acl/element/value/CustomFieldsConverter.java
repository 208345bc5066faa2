/*
 * Converts custom task fields between a flat string property map and the CustomFields model. Three
 * types (varchar, decimal, timestamp) each have five numbered fields. Keys are built by one shared
 * static function, so toProperties with a given prefix writes exactly the keys that an instance
 * with the same prefix reads back.
 */
package ch.veltavan.ivy.process.acl.element.value;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomFieldSet;
import ch.veltavan.ivy.process.model.element.value.task.CustomFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CustomFieldsConverter
{
  private Map<String, String> properties;
  private String customFieldPropertyPrefix;

  public CustomFieldsConverter(Map<String, String> properties,
          String customFieldPropertyPrefix)
  {
    this.properties = properties;
    this.customFieldPropertyPrefix = customFieldPropertyPrefix;
  }

  public CustomFieldsConverter(Map<String, String> properties)
  {
    // With no prefix, keys begin directly with "customFields".
    this(properties, null);
  }

  public CustomFields toCustomFields()
  {
    return new CustomFields(
            getCustomFields(CustomFieldPrefix.VARCHAR),
            getCustomFields(CustomFieldPrefix.DECIMAL),
            getCustomFields(CustomFieldPrefix.TIMESTAMP));
  }

  private CustomFieldSet getCustomFields(String type)
  {
    List<IvyScriptExpression> fields = new ArrayList<>();
    // Field numbers run 1 to 5, giving fifteen entries across the three types.
    for (int nr = 1; nr <= 5; nr++)
    {
      fields.add(getCustomField(type, nr));
    }
    return new CustomFieldSet(fields);
  }

  private IvyScriptExpression getCustomField(String type, int nr)
  {
    String value = properties.get(customFieldName(type, nr));
    if (value == null)
    {
      // A missing key becomes an empty expression instead of null, so every set always has five
      // entries.
      value = "";
    }
    return new IvyScriptExpression(value);
  }

  private String customFieldName(String type, int nr)
  {
    return customFieldName(customFieldPropertyPrefix, type, nr);
  }

  /**
   * Create properties based on the prefix. Only the raw script of the custom fields is stored.
   */
  public static Map<String, String> toProperties(CustomFields newCustom,
          String customFieldPropertyPrefix)
  {
    if (newCustom == null)
    {
      // A null argument is replaced by a default CustomFields, so the result still contains all
      // fifteen keys.
      newCustom = new CustomFields();
    }
    Map<String, String> props = new HashMap<>();
    append(customFieldPropertyPrefix, CustomFieldPrefix.VARCHAR, props, newCustom.getVarchars());
    append(customFieldPropertyPrefix, CustomFieldPrefix.DECIMAL, props, newCustom.getDecimals());
    append(customFieldPropertyPrefix, CustomFieldPrefix.TIMESTAMP, props, newCustom.getTimestamps());
    return props;
  }

  private static void append(String prefix, String type, Map<String, String> props, CustomFieldSet customFieldSet)
  {
    for (int i = 1; i <= 5; i++)
    {
      // Uses the same 1-based numbering as getCustomFields, so keys and set positions line up.
      props.put(customFieldName(prefix, type, i), customFieldSet.get(i).getRawExpression());
    }
  }

  private static String customFieldName(String prefix, String type, int nr)
  {
    StringBuilder builder = new StringBuilder();
    // A null or blank prefix is left out together with its dot; prefix "task", type decimal, nr 3
    // gives "task.customFields.decimal.3", while no prefix gives "customFields.decimal.3".
    if (StringUtils.isNotBlank(prefix))
    {
      builder.append(prefix);
      builder.append(".");
    }
    builder.append(CustomFieldPrefix.FIELDS);
    builder.append(".");
    builder.append(type);
    builder.append(".");
    builder.append(nr);
    return builder.toString();
  }

  private interface CustomFieldPrefix
  {
    String FIELDS = "customFields";
    String VARCHAR = "varchar";
    String DECIMAL = "decimal";
    String TIMESTAMP = "timestamp";
  }
}
