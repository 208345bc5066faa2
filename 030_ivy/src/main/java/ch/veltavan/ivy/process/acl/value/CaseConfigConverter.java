/*
 * Converts a case configuration to and from one raw properties text. toAspect writes the name,
 * description, category path, attach-to-business-case flag and custom fields as properties and
 * saves them, while toConfig parses such text back into a CaseConfig built up from
 * CaseConfig.EMPTY. Both directions share the four fixed keys and leave the remaining entries to
 * CustomFieldsSerialization.
 */
package ch.veltavan.ivy.process.acl.value;

import ch.veltavan.ivy.process.acl.element.value.CustomFieldsSerialization;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public final class CaseConfigConverter
{
  /**
   * Property keys shared by both directions; renaming one makes text written earlier read back as
   * empty for that key.
   */
  private static final String NAME = "case.name";
  private static final String DESCRIPTION = "case.description";
  private static final String CATEGORY = "case.category";
  private static final String ATTACH_TO_BUSINESS_CASE = "businessCase.attach";

  private CaseConfigConverter() {}

  public static String toAspect(CaseConfig config)
  {
    if (config == null)
    {
      return null;
    }
    Properties props = new Properties();
    props.setProperty(NAME, config.name().getRawMacro());
    props.setProperty(DESCRIPTION, config.description().getRawMacro());
    props.setProperty(CATEGORY, config.category().getRawPath());
    props.setProperty(ATTACH_TO_BUSINESS_CASE, Boolean.toString(config.shouldAttachToBusinessCase()));
    // Custom field properties are set after the fixed keys, so a custom key equal to one of them
    // would replace its value.
    new CustomFieldsSerialization.CustomFieldsSerializer(config.customFields()).toProperties().forEach(props::setProperty);
    return PropertyBasedValueObject.saveProperties(props);
  }

  /**
   * Reads the raw case properties that {@link #toAspect(CaseConfig)} writes; a missing key reads
   * as empty (attach: false).
   */
  public static CaseConfig toConfig(String rawProperties)
  {
    Map<String, String> props = new HashMap<>();
    // For duplicate inscription keys the last value is kept. The whole map, fixed keys included,
    // is later handed to the custom fields deserializer.
    new PropertyBasedValueObject(rawProperties).getInscriptions()
            .forEach(entry -> props.put(entry.getKey(), entry.getValue()));
    return CaseConfig.EMPTY
            .setName(StringUtils.defaultString(props.get(NAME)))
            .setDescription(StringUtils.defaultString(props.get(DESCRIPTION)))
            .category(new CategoryPath(StringUtils.defaultString(props.get(CATEGORY))))
            .attachToBusinessCase(Boolean.parseBoolean(props.get(ATTACH_TO_BUSINESS_CASE)))
            .customFields(new CustomFieldsSerialization.CustomFieldsDeserializer(props).toCustomFields());
  }
}
