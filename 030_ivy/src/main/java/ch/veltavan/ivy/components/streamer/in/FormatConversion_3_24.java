/*
 * Rewrites task and case configuration text so that legacy custom-field keys and legacy
 * business-information keys become names under customFields with an explicit value type. The
 * override parses the config into properties and renames each key through the custom-field
 * converter. If that leaves the key unchanged, it tries the business-information converter, then
 * serializes the result. The converted text is handed to the superclass override, so the later
 * steps in the chain see only new names. If the superclass yields no command, a plain text command
 * carrying the converted text is returned, so the rewrite is still applied.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.util.SortedProperties;

import java.util.Arrays;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

public class FormatConversion_3_24 extends FormatConversion_3_25_BusinessCalendar
{
  /**
   * First segment that marks a custom-field key; createCustomFieldName also writes it just before
   * the type segment.
   */
  private static final String CUSTOMFIELD_NAME = "customFields";
  
  /**
   * Maps each legacy business key, without any prefix, to its new custom-field name and value
   * type; the old names are all distinct, so findByOldName matches at most one constant.
   */
  private static enum LegacyBusinessField
  {
    BIZMSTS("BIZMSTS", "BusinessMilestoneTimestamp", CustomField.Type.TIMESTAMP),
    
    MC_TYPE("mainContact.type", "BusinessMainContactType", CustomField.Type.STRING),
    MC_ID("mainContact.id", "BusinessMainContactId", CustomField.Type.NUMBER),
    MC_NAME("mainContact.name", "BusinessMainContactName", CustomField.Type.STRING),
    MC_DOCDB_CODE("mainContact.docDb.code", "BusinessMainContactDocumentDbCode",  CustomField.Type.STRING),
    MC_FOLDER_ID("mainContact.folder.id", "BusinessMainContactFolderId", CustomField.Type.STRING),
    
    CORRESPONDENT_ID("correspondent.id", "BusinessCorrespondentId", CustomField.Type.NUMBER),
    
    BO_NAME("businessObject.name", "BusinessObjectName", CustomField.Type.STRING),
    BO_CODE("businessObject.code", "BusinessObjectCode", CustomField.Type.STRING),
    BO_DOCDB_CODE("businessObject.docDb.code", "BusinessObjectDocumentDbCode", CustomField.Type.STRING),
    BO_FOLDER_ID("businessObject.folder.id", "BusinessObjectFolderId", CustomField.Type.STRING),    
    
    OTHER_START("businessStart.timestamp", "BusinessStartTimestamp", CustomField.Type.TIMESTAMP),
    /**
     * Shares its new name with BIZMSTS, so a config holding both keys ends up with one entry,
     * whichever of them is put last.
     */
    OTHER_MILESTONE("businessMilestone.timestamp", "BusinessMilestoneTimestamp", CustomField.Type.TIMESTAMP),

    OTHER_PRIORITY("businessPriority", "BusinessPriority", CustomField.Type.STRING),
    OTHER_CREATOR("businessCreator.user", "BusinessCreatorUser", CustomField.Type.STRING),
    ;
    
    
    private final String oldName;
    private final String newName;
    private final CustomField.Type type;

    private LegacyBusinessField(String oldName, String newName, CustomField.Type type)
    {
      this.oldName = oldName;
      this.newName = newName; 
      this.type = type;
    }
 
    /**
     * Linear scan over all constants; returns null when no old name equals the argument exactly,
     * and callers take that as the signal to keep the key.
     */
    private static LegacyBusinessField findByOldName(String oldName)
    {     
      return Arrays.stream(LegacyBusinessField.values())
              .filter(p -> p.oldName.equals(oldName))
              .findAny()
              .orElse(null);
    }
  }
  
  FormatConversion_3_24(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String config)
  {
    if (!Aspects.TASK_DATA.equals(aspect) && !Aspects.CASE_DATA.equals(aspect))
    { // only task and case data are converted
      return super.textCommandReplacement(field, aspect, config);
    }
    String newConfig = convertLegacyData(config);
    SpecsCommand superCommand = super.textCommandReplacement(field, aspect, newConfig);
    if (superCommand != null)
    {
      return superCommand;
    }
    // Reached when the superclass chain has nothing to replace; building the command here keeps
    // the converted text from being dropped.
    return new ZFTextCommand(field, aspect, newConfig, getZFacade());
  }

  /**
   * Converts legacy data in task config and case config. <br>
   * Legacy prop.customFields.varchar.1 is now
   * prop.customFields.STRING.CustomVarCharField1 <br>
   * Old: prop.businessCreator.user is now
   * prop.customFields.STRING.BusinessCreatorUser
   */
  private static String convertLegacyData(String config)
  {
    // Only keys are rewritten; every value is copied over unchanged.
    SortedProperties oldProperties = FormatConversionHelper.toProperties(config);
    SortedProperties newProperties = new SortedProperties();
    for (Map.Entry<Object, Object> entry : oldProperties.entrySet())
    {
      String propertyName = entry.getKey().toString();
      String value = entry.getValue().toString();
      String newPropertyName = LegacyCustomFieldConverter.convertLegacyCustomFieldIfNeeded(propertyName);
      // An unchanged name means the key was no legacy custom field, so the business lookup is
      // tried; a renamed custom field is never looked up a second time.
      if (newPropertyName.equals(propertyName))
      {
        newPropertyName = LegacyBusinessInformationConverter.convertLegacyBusinessInformationIfNeeded(propertyName);
      } 
      // Entries go into a fresh property set, so two old keys that map to the same new name keep
      // only the value put last.
      newProperties.put(newPropertyName, value);
    }
    return FormatConversionHelper.toString(newProperties);
  }
  
  private static class LegacyCustomFieldConverter
  {

    private static String convertLegacyCustomFieldIfNeeded(String propName)
    {
      String prefix;
      String type;
      String numberOf;
      // Example: "prop.customFields.decimal.3" splits into four parts, takes the prefixed branch
      // and becomes "prop.customFields.NUMBER.CustomDecimalField3".
      String[] nameParts = propName.split("\\.");
      
      // Unprefixed form, e.g. "customFields.varchar.1"; only the first three segments are read,
      // and any later segments are not carried into the new name.
      if (nameParts.length > 2 && CUSTOMFIELD_NAME.equals(nameParts[0]))
      {
        prefix = "";
        type = nameParts[1];
        numberOf = nameParts[2];
      }
      else if (nameParts.length > 3 && CUSTOMFIELD_NAME.equals(nameParts[1]))
      {
        // Prefixed form, with exactly one segment before customFields.
        prefix = nameParts[0];
        type = nameParts[2];
        numberOf = nameParts[3];
      }
      else
      {
        //no customField
        return propName;
      }

      // Keys already in the new form carry a type such as STRING here, so they are left alone and
      // a second run changes nothing.
      if (!isLegacyType(type))
      {
        return propName;
      }
      return createNewCustomField(prefix, type, numberOf);
    }

    private static String createNewCustomField(String prefix, String type, String numberOf)
    {
      String newName;
      CustomField.Type valueType;
      switch (type)
      {
        case LegacyPrefix.TIMESTAMP:
          newName = NewPrefix.TIMESTAMP;
          valueType = CustomField.Type.TIMESTAMP;
          break;
        case LegacyPrefix.DECIMAL:
          newName = NewPrefix.DECIMAL;
          valueType = CustomField.Type.NUMBER;
          break;
        // Only the three legacy types reach this switch, because isLegacyType is checked first.
        case LegacyPrefix.VARCHAR:
        default:
          newName = NewPrefix.VARCHAR;
          valueType = CustomField.Type.STRING;
          break;
      }

      return createCustomFieldName(prefix, valueType, newName + numberOf);
    }

    private static boolean isLegacyType(String typeString)
    {
      switch (typeString)
      {
        case LegacyPrefix.TIMESTAMP:
        case LegacyPrefix.DECIMAL:
        case LegacyPrefix.VARCHAR:
          return true;
        default:
          return false;
      }

    }
  }
  
  private static class LegacyBusinessInformationConverter
  {
    private static String convertLegacyBusinessInformationIfNeeded(String propertyName)
    {
      // The exact match comes first because legacy keys such as "mainContact.type" contain dots
      // themselves; otherwise they would be split into a prefix "mainContact" and an unknown
      // "type".
      LegacyBusinessField legacyField = LegacyBusinessField.findByOldName(propertyName);
      if (legacyField != null)
      {
        return createCustomFieldName("", legacyField.type, legacyField.newName);
      }
      
      // Otherwise one leading segment is stripped as a prefix, e.g. "prop.businessCreator.user"
      // becomes "prop.customFields.STRING.BusinessCreatorUser"; only that single segment may
      // precede the legacy name.
      int indexOfFirstDot = propertyName.indexOf('.');
      if (indexOfFirstDot != -1)
      {
       String prefix = propertyName.substring(0, indexOfFirstDot);
       String propName = propertyName.substring(indexOfFirstDot+1);
       
       legacyField = LegacyBusinessField.findByOldName(propName);
       if (legacyField != null)
       {
         return createCustomFieldName(prefix, legacyField.type, legacyField.newName);
       }
      }
  
      // With no dot or no match, the key is returned as is.
      return propertyName;
    }
  }
  
  private static String createCustomFieldName(String prefix, CustomField.Type type, String name)
  {
    StringJoiner joiner = new StringJoiner(".");
    // A null or empty prefix is left out, so the name never starts with a dot.
    if (StringUtils.isNotEmpty(prefix))
    {
      joiner.add(prefix);
    }
    // The enum constant name becomes the type segment, e.g. TIMESTAMP gives
    // "customFields.TIMESTAMP.BusinessStartTimestamp".
    return joiner.add(CUSTOMFIELD_NAME)
    .add(type.name())
    .add(name).toString();
  }

  /**
   * Stems of the new custom-field names; the legacy slot number is appended to them unchanged.
   */
  private static interface NewPrefix
  {    
    String VARCHAR = "CustomVarCharField";
    String DECIMAL = "CustomDecimalField";
    String TIMESTAMP = "CustomTimestampField";
  }
  
  /**
   * Type segments recognised in legacy custom-field keys; matching is case-sensitive.
   */
  private static interface LegacyPrefix 
  {
    String VARCHAR = "varchar";
    String DECIMAL = "decimal";
    String TIMESTAMP = "timestamp";
  }
  
}
