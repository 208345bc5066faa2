/*
 * Renames legacy categorization keys in case data, and in the task data of the listed element
 * classes, to string custom fields, converting each renamed value from macro form to IvyScript.
 * Case keys are matched exactly against a fixed table. Task keys are matched by suffix, and
 * whatever precedes the suffix is kept as a prefix. Entries that are not renamed keep their values
 * verbatim. The converted text goes to the superclass override, with a new text command as the
 * fallback when that returns none.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.scripting.expander.MacroToIvyScriptConverter;
import ch.veltavan.util.SortedProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FormatConversion_3_26_Categorization extends FormatConversion_3_27_DeprecateFields
{
  /**
   * Unlike the constant of the same name in the 3_24 step, this one already holds the STRING type
   * segment and a trailing dot, so new names are built by plain concatenation.
   */
  private static final String CUSTOMFIELD_NAME = "customFields.STRING.";
  private static final Map<String, String> CONVERSION_MAPPING_CASE = new HashMap<>();
  private static final Map<String, String> CONVERSION_MAPPING_TASK = new HashMap<>();
  /**
   * Class ids whose task data is converted; case data is converted for every field.
   */
  private static final Set<String> TASK_ELEMENTS_TO_CONVERT = new HashSet<>();

  static
  {
    CONVERSION_MAPPING_CASE.put("processCategory.code", "ProcessCategoryCode");
    CONVERSION_MAPPING_CASE.put("processCategory.name", "ProcessCategoryName");
    CONVERSION_MAPPING_CASE.put("process.code", "ProcessCode");
    CONVERSION_MAPPING_CASE.put("process.name", "ProcessName");
    CONVERSION_MAPPING_CASE.put("type.code", "TypeCode");
    CONVERSION_MAPPING_CASE.put("type.name", "TypeName");
    CONVERSION_MAPPING_CASE.put("subType.code", "SubTypeCode");
    CONVERSION_MAPPING_CASE.put("subType.name", "SubTypeName");

    CONVERSION_MAPPING_TASK.put("KINDN", "KindName");
    CONVERSION_MAPPING_TASK.put("KINDC", "KindCode");

    TASK_ELEMENTS_TO_CONVERT.add("StartRequest");
    TASK_ELEMENTS_TO_CONVERT.add("TaskSwitchSimple");
    TASK_ELEMENTS_TO_CONVERT.add("TaskSwitch");
    TASK_ELEMENTS_TO_CONVERT.add("StartWS");
    TASK_ELEMENTS_TO_CONVERT.add("UserTask");
  }

  FormatConversion_3_26_Categorization(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String config)
  {
    if (needsConversion(field, aspect))
    {
      String newConfig = convertLegacyData(config);
      SpecsCommand superCommand = super.textCommandReplacement(field, aspect, newConfig);
      if (superCommand != null)
      {
        return superCommand;
      }
      return new ZFTextCommand(field, aspect, newConfig, getZFacade());
    }
    return super.textCommandReplacement(field, aspect, config);
  }

  private boolean needsConversion(ZField field, String aspect)
  {
    if ("caseData".equals(aspect))
    {
      return true;
    }
    else if ("taskData".equals(aspect))
    {
      return TASK_ELEMENTS_TO_CONVERT.contains(field.getZClass().getClassId());
    }
    return false;
  }

  /**
   * Converts legacy categorization fields in task config and case config
   * to string custom fields. <br>
   * Values of converted fields are converted from macros to IvyScript.
   */
  private static String convertLegacyData(String config)
  {
    SortedProperties oldProperties = FormatConversionHelper.toProperties(config);
    SortedProperties newProperties = new SortedProperties();
    for (Map.Entry<Object, Object> entry : oldProperties.entrySet())
    {
      String propertyName = entry.getKey().toString();
      String value = entry.getValue().toString();
      String newPropertyName = convertLegacyCategorizationFields(propertyName);
      // Only renamed entries go through MacroToIvyScriptConverter; an unchanged key means the
      // value is kept exactly as read.
      if (newPropertyName.equals(propertyName))
      {
        newProperties.put(propertyName, value);
      }
      else
      {
        newProperties.put(newPropertyName, MacroToIvyScriptConverter.convert(value));
      }
    }
    return FormatConversionHelper.toString(newProperties);
  }

  private static String convertLegacyCategorizationFields(String propName)
  {
    // Case keys must match whole, e.g. "process.code" becomes "customFields.STRING.ProcessCode"; a
    // prefixed case key is not renamed.
    if (CONVERSION_MAPPING_CASE.containsKey(propName))
    {
      return CUSTOMFIELD_NAME + CONVERSION_MAPPING_CASE.get(propName);
    }

    Map.Entry<String, String> newTaskPropertyName = findLegacyTaskProperty(propName);

    if (newTaskPropertyName != null)
    {
      // Strips the suffix and keeps the rest including its dot, e.g. "prop.KINDN" gives prefix
      // "prop." and the result "prop.customFields.STRING.KindName". The match is on the raw end of
      // the string, so no dot is required before the suffix.
      String prefix = StringUtils.removeEnd(propName, newTaskPropertyName.getKey());
      return prefix + CUSTOMFIELD_NAME + newTaskPropertyName.getValue();
    }
    return propName;
  }

  private static Map.Entry<String, String> findLegacyTaskProperty(String propertyName)
  {
    // KINDN and KINDC end in different letters, so at most one entry can match and findAny always
    // gives the same result; null means there is no task mapping.
    return CONVERSION_MAPPING_TASK.entrySet().stream().filter(entry -> propertyName.endsWith(entry.getKey())).findAny().orElse(null);
  }
}
