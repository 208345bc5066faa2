/*
 * Intercepts text-aspect replacement during file conversion and rewrites only "taskData" on
 * classes with one of four intermediate-event info class names. The rewritten config goes to the
 * superclass step first, so later steps in the chain see the new property names. If that step
 * returns no command, this class issues a plain ZFTextCommand with the new config. Every other
 * aspect passes to the superclass unchanged.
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
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Rewrites the taskData of the listed intermediate-event info class names. Properties ending in
 * KINDN or KINDC move to string custom fields, and their values are converted from macros to
 * IvyScript.
 */
public class FormatConversion_9_4_2_IntermediateEvents_categorization extends FormatConversion_9_4_3_RequestStartBoolean
{
  /**
   * Inserted between a property's prefix and its new name.
   */
  private static final String CUSTOMFIELD_NAME = "customFields.STRING.";

  private static final Map<String, String> CONVERSION_MAPPING_TASK = new HashMap<>();
  private static final Set<String> TASK_ELEMENTS_TO_CONVERT = new HashSet<>();
  
  static
  {
    CONVERSION_MAPPING_TASK.put("KINDN", "KindName");
    CONVERSION_MAPPING_TASK.put("KINDC", "KindCode");
    TASK_ELEMENTS_TO_CONVERT.add("IntermediateEvent");
    TASK_ELEMENTS_TO_CONVERT.add("CallAndWait");
    TASK_ELEMENTS_TO_CONVERT.add("ThirdPartyIntermediateEvent");
    TASK_ELEMENTS_TO_CONVERT.add("ThirdPartyCallAndWait");
  }
  
  FormatConversion_9_4_2_IntermediateEvents_categorization(AbstractFileInParser parser)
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
      // Returned even when the config did not change, so a matching taskData aspect always yields
      // a command from this branch.
      return new ZFTextCommand(field, aspect, newConfig, getZFacade());
    }
    return super.textCommandReplacement(field, aspect, config);
  }
  
  private static boolean needsConversion(ZField field, String aspect)
  {
    if ("taskData".equals(aspect))
    {
      // The match is by info class name, which third-party elements share while their class ids
      // differ.
      return TASK_ELEMENTS_TO_CONVERT.contains(field.getZClass().getInfoClassName());
    }
    return false;
  }
  
  /**
   * Properties round-trip through SortedProperties, so the output keeps keys sorted. Keys without
   * a KINDN or KINDC suffix keep both name and value.
   */
  private static String convertLegacyData(String config)
  {
    SortedProperties oldProperties = FormatConversionHelper.toProperties(config);
    SortedProperties newProperties = new SortedProperties();
    for (Entry<Object, Object> entry: oldProperties.entrySet())
    {
      String propertyName = entry.getKey().toString();
      String value = entry.getValue().toString();

      String newPropertyName = convertLegacyCategorizationFields(propertyName);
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

  /**
   * Matching is by suffix: "a.KINDN" becomes "a.customFields.STRING.KindName", and "FOOKINDC"
   * becomes "FOOcustomFields.STRING.KindCode".
   */
  private static String convertLegacyCategorizationFields(String propName)
  {
    Entry<String, String> newTaskPropertyName = findLegacyTaskProperty(propName);
    if (newTaskPropertyName != null)
    {
      String prefix = StringUtils.removeEnd(propName, newTaskPropertyName.getKey());
      return prefix + CUSTOMFIELD_NAME + newTaskPropertyName.getValue();
    }    
    return propName;
  }

  /**
   * At most one entry can match, because no name ends with both KINDN and KINDC, so findAny
   * returns the same result each time.
   */
  private static Entry<String, String> findLegacyTaskProperty(String propertyName)
  {
    return CONVERSION_MAPPING_TASK.entrySet().stream()
            .filter(entry -> propertyName.endsWith(entry.getKey())).findAny().orElse(null);
  }
}
