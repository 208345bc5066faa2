/*
 * Keeps fifteen custom fields, five each of string, number and date-time type, as an in-memory map
 * from field name to expression, and mirrors that map into the parent's Properties. Construction
 * seeds every field with an empty string from getCustomFieldsVariables, then overwrites each field
 * that has a non-blank property under prefix + "customFields." + type + index. getAssignments
 * exposes the non-blank entries. setAssignments replaces the whole map, blanking every field it
 * does not assign, then writes all fields back to the properties and asks the parent to save them.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.ICustomFieldsInfo;
import ch.veltavan.ivy.datawrapper.IParameterVariablesProvider;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Allows access to the custom fields.
 */
public class LegacyCustomFieldsInfo extends ActionBaseInfo implements
    ICustomFieldsInfo
{
  private final static String PROPERTY_CUSTOM_FIELDS = "customFields."; //$NON-NLS-1$
  private final static String PROPERTY_STRING = "varchar."; //$NON-NLS-1$
  private final static String PROPERTY_NUMBER = "decimal."; //$NON-NLS-1$
  private final static String PROPERTY_DATETIME = "timestamp."; //$NON-NLS-1$
  private final static String FIELD_BASE_NAME_STRING = "CustomVarcharField"; //$NON-NLS-1$
  private final static String FIELD_BASE_NAME_NUMBER = "CustomDecimalField"; //$NON-NLS-1$
  private final static String FIELD_BASE_NAME_DATETIME = "CustomTimestampField"; //$NON-NLS-1$
  /**
   * Reading, writing and getCustomFieldsVariables all loop over indices 1 to 5, so an index
   * outside that range never gets a map entry and its getter returns null.
   */
  private final static int NUMBER_OF_FIELD_PER_TYPE = 5;

  /**
   * Insertion order set by initializeFieldMaps (varchar 1–5, decimal 1–5, timestamp 1–5) is the
   * order in which getAssignments and writeAllProperties walk the fields; an empty string marks an
   * unset field.
   */
  private Map<String, String> fFieldValueMap = new LinkedHashMap<String, String>();
  /**
   * Filled alongside the value map with each field name's scripting type as returned by
   * getCustomFieldsVariables.
   */
  private Map<String, IIvyClass<?>> fFieldTypeMap = new HashMap<String, IIvyClass<?>>();
  private Properties fProperties;
  private ICustomFieldsParentInfo fParentInfo;
  /**
   * Put in front of "customFields." in every property key, so the empty prefix gives keys such as
   * "customFields.varchar.1".
   */
  private String fPropertyPrefix;
  /**
   * Chooses the branch in addInVariables; only the boolean constructors set it, and the
   * variables-provider constructor leaves it false.
   */
  private boolean hasInXVar;

  public LegacyCustomFieldsInfo(DataWrapperNode<?> dw, ICustomFieldsParentInfo parentInfo, boolean hasInXVar)
  {
    // Uses the empty prefix, so property keys begin directly with "customFields.".
    this(dw, parentInfo, "", hasInXVar); //$NON-NLS-1$
  }

  public LegacyCustomFieldsInfo(DataWrapperNode<?> dw,
      ICustomFieldsParentInfo parentInfo, String propertyPrefix, IParameterVariablesProvider variablesProvider)
  {
    super(dw, variablesProvider);
    fParentInfo = parentInfo;
    // The parent must be non-null here because its properties are fetched once and kept for all
    // later reads and writes.
    fProperties = fParentInfo.getProperties();
    fPropertyPrefix = propertyPrefix;
    // Defaults must be seeded before reading so that stored values overwrite them; the reverse
    // order would reset every loaded field to "".
    initializeFieldMaps();
    readFieldsFromProperties();
  }

  public LegacyCustomFieldsInfo(DataWrapperNode<?> dw,
      ICustomFieldsParentInfo parentInfo, String propertyPrefix, boolean hasInXVar)
  {
    // Same setup as the constructor above but without a variables provider; hasInXVar is stored
    // before the maps are filled.
    super(dw);
    fParentInfo = parentInfo;
    fProperties = fParentInfo.getProperties();
    fPropertyPrefix = propertyPrefix;
    this.hasInXVar = hasInXVar;
    initializeFieldMaps();
    readFieldsFromProperties();
  }

  private void initializeFieldMaps()
  {
    for (Variable variable : getCustomFieldsVariables())
    {
      // Seeding with "" lets the getters return "" instead of null for indices 1 to 5 that have no
      // stored property.
      fFieldValueMap.put(variable.name, ""); //$NON-NLS-1$
      fFieldTypeMap.put(variable.name, variable.type);
    }
  }
  
  /**
   * Reads a custom field value of type <code>varchar</code>.
   * @param number The number of the custom field value. Only 1 to 5 are supported.
   * @return The value of the custom field.
   */
  @Override
  public String getCustomVarcharField(int number)
  {
    // Looks up base name plus index, e.g. 3 gives "CustomVarcharField3"; 0 or 6 has no entry and
    // yields null.
    return fFieldValueMap.get(FIELD_BASE_NAME_STRING + number);
  }

  /**
   * Reads a custom field value of type <code>decimal</code>. 
   * @param number The number of the custom field value. Only 1 to 5 are supported.
   * @return The value of the custom field.
   */
  @Override
  public String getCustomDecimalField(int number)
  {
    return fFieldValueMap.get(FIELD_BASE_NAME_NUMBER + number);
  }

  /**
   * Reads a custom field value of type <code>timestamp</code>.
   * @param number The number of the custom field value. Only 1 to 5 are supported.
   * @return The value of the custom field.
   */
  @Override
  public String getCustomTimestampField(int number)
  {
    return fFieldValueMap.get(FIELD_BASE_NAME_DATETIME + number);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
  }

  @Override
  public boolean updateOutDecl()
  {
    return false;
  }

  /**
   * Reads all custom field values stored in the properties.
   */
  private void readFieldsFromProperties()
  {
    readFieldsFromPropertysPerType(PROPERTY_STRING, FIELD_BASE_NAME_STRING);
    readFieldsFromPropertysPerType(PROPERTY_NUMBER, FIELD_BASE_NAME_NUMBER);
    readFieldsFromPropertysPerType(PROPERTY_DATETIME, FIELD_BASE_NAME_DATETIME);
  }

  @Override
  public Variable[] getCustomFieldsVariables()
  {
    // Fifteen slots, filled in order varchar, decimal, timestamp by one running index i that goes
    // from 0 to 14 across the three loops.
    Variable fields[] = new Variable[NUMBER_OF_FIELD_PER_TYPE * 3];

    int i=0;
    for (int j = 1; j <= NUMBER_OF_FIELD_PER_TYPE; j++)
    {
      fields[i] = new Variable(FIELD_BASE_NAME_STRING+j, getIvyScriptClassRepository().getStringClass());
      i++;
    }
    for (int j = 1; j <= NUMBER_OF_FIELD_PER_TYPE; j++)
    {
      fields[i] = new Variable(FIELD_BASE_NAME_NUMBER+j, getIvyScriptClassRepository().getNumberClass());
      i++;
    }
    for (int j = 1; j <= NUMBER_OF_FIELD_PER_TYPE; j++)
    {
      fields[i] = new Variable(FIELD_BASE_NAME_DATETIME+j, getIvyScriptClassRepository().getDateTimeClass());
      i++;
    }
    return fields;
  }

  @Override
  public AssignmentDescription[] getAssignments()
  {
    List<AssignmentDescription> assignments = new ArrayList<AssignmentDescription>();
    for (Map.Entry<String, String> entry : fFieldValueMap.entrySet())
    {
      // Null, empty and whitespace-only values produce no assignment, so unset fields are left
      // out.
      if (entry.getValue() != null && entry.getValue().trim().length() > 0)
      {
        assignments.add(new AssignmentDescription(entry.getKey(), entry.getValue()));
      }
    }
    return assignments.toArray(new AssignmentDescription[assignments.size()]);
  }

  @Override
  public void setAssignments(AssignmentDescription[] assignments)
  {
    // first operate on the fFieldValueMap, then update complete properties.
    List<String> fields = new ArrayList<String>();
    // Starts as every known field name; each assigned path is removed, and what remains are the
    // fields to clear.
    fields.addAll(fFieldValueMap.keySet());
    for (AssignmentDescription assignment : assignments)
    {
      // Paths are expected to be one of the fifteen field names; any other path is added to the
      // map and reaches the assertion branch in writeAllProperties.
      fFieldValueMap.put(assignment.getPath(), assignment.getExpression());
      fields.remove(assignment.getPath());
    }
    for (String emptyField : fields)
    {
      fFieldValueMap.put(emptyField, ""); //$NON-NLS-1$
    }
    // Written only after the map is complete, so cleared fields remove their properties in the
    // same pass.
    writeAllProperties();
  }

  /**
   * Writes all custom properties.
   */
  private void writeAllProperties()
  {
    for (Map.Entry<String, String> entry : fFieldValueMap.entrySet())
    {
      String name = entry.getKey();
      if (name.startsWith(FIELD_BASE_NAME_STRING))
      {
        // The suffix after the base name is the index, e.g. "CustomVarcharField4" gives 4 and the
        // key "customFields.varchar.4" with an empty prefix.
        String number = name.substring(FIELD_BASE_NAME_STRING.length());
        writeProperty(PROPERTY_STRING, Integer.parseInt(number), entry.getValue());
      }
      else if (name.startsWith(FIELD_BASE_NAME_NUMBER))
      {
        String number = name.substring(FIELD_BASE_NAME_NUMBER.length());
        writeProperty(PROPERTY_NUMBER, Integer.parseInt(number), entry.getValue());
      }
      else if (name.startsWith(FIELD_BASE_NAME_DATETIME))
      {
        String number = name.substring(FIELD_BASE_NAME_DATETIME.length());
        writeProperty(PROPERTY_DATETIME, Integer.parseInt(number), entry.getValue());
      }
      else
      {
        assert (false) : "Unknown property type!"; //$NON-NLS-1$
      }
    }
    // Properties are still updated in memory when there is no parent, but only a parent can
    // persist them.
    if (fParentInfo != null)
    {
      fParentInfo.saveProperties();
    }
  }

  /**
   * Writes a single custom property.
   * 
   * @param propertyTypeName
   *          The type name of the property.
   * @param index
   *          The index of the property.
   * @param value
   *          The new property value.
   */
  private void writeProperty(String propertyTypeName, int index, String value)
  {
    // For example prefix "", type "decimal." and index 2 give "customFields.decimal.2".
    String propName = fPropertyPrefix + PROPERTY_CUSTOM_FIELDS +
        propertyTypeName + index;
    // The value must not be null; trimming makes whitespace-only input count as empty.
    value = value.trim();
    // An empty value removes an existing key rather than storing ""; if no key exists, the
    // properties are left untouched.
    if (value.length() == 0 && fProperties.getProperty(propName) != null)
    {
      fProperties.remove(propName);
    }
    else if (value.length() > 0)
    {
      fProperties.setProperty(propName, value);
    }
  }
  
  /**
   * Reads custom properties for a specific data type.
   * 
   * @param propertyTypeName
   *          The property type name.
   * @param fieldName
   *          The field name.
   */
  private void readFieldsFromPropertysPerType(String propertyTypeName,
      String fieldName)
  {
    for (int i = 1; i <= NUMBER_OF_FIELD_PER_TYPE; i++)
    {
      String prop = fProperties.getProperty(fPropertyPrefix +
          PROPERTY_CUSTOM_FIELDS + propertyTypeName + i);
      // Blank properties keep the "" default; a non-blank value is stored untrimmed.
      if (prop != null && prop.trim().length() > 0)
      {
        fFieldValueMap.put(fieldName + i, prop);
      }
    }
  }
  
  /**
   * Appends number empty strings to the given list; zero or a negative number adds nothing, and
   * the field map is not touched.
   */
  public void createCustomFields(List<String> listToAdd, int number)
  {
    for (int i = 0; i < number; i++)
    {
      listToAdd.add(""); //$NON-NLS-1$
    }
  }
  
  /**
   * Each fixed-index getter delegates to the numbered lookup of its type.
   */
  @Override
  public String getCustomDecimalField1()
  {
    return getCustomDecimalField(1);
  }

  @Override
  public String getCustomDecimalField2()
  {
    return getCustomDecimalField(2);
  }

  @Override
  public String getCustomDecimalField3()
  {
    return getCustomDecimalField(3);
  }

  @Override
  public String getCustomDecimalField4()
  {
    return getCustomDecimalField(4);
  }

  @Override
  public String getCustomDecimalField5()
  {
    return getCustomDecimalField(5);
  }

  @Override
  public String getCustomTimestampField1()
  {
    return getCustomTimestampField(1);
  }

  @Override
  public String getCustomTimestampField2()
  {
    return getCustomTimestampField(2);
  }

  @Override
  public String getCustomTimestampField3()
  {
    return getCustomTimestampField(3);
  }

  @Override
  public String getCustomTimestampField4()
  {
    return getCustomTimestampField(4);
  }

  @Override
  public String getCustomTimestampField5()
  {
    return getCustomTimestampField(5);
  }

  @Override
  public String getCustomVarCharField1()
  {
    return getCustomVarcharField(1);
  }

  @Override
  public String getCustomVarCharField2()
  {
    return getCustomVarcharField(2);
  }

  @Override
  public String getCustomVarCharField3()
  {
    return getCustomVarcharField(3);
  }

  @Override
  public String getCustomVarCharField4()
  {
    return getCustomVarcharField(4);
  }

  @Override
  public String getCustomVarCharField5()
  {
    return getCustomVarcharField(5);
  }

  @Override
  protected void addInVariables(List<Variable> variables)
  {
    // When set, each in-object name from DatawrapperHelper becomes a variable typed with
    // getType(); otherwise the base class supplies the in variables.
    if(hasInXVar)
    {
      for(String name : DatawrapperHelper.getInObjectNames(getZObject(), getZFacade()))
      {
        variables.add(new Variable(name, getType()));
      }
    }
    else
    {
      super.addInVariables(variables);
    }
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    // Aspect matching is left entirely to the parent info.
    return fParentInfo.representsAspect(aspect);
  }
}
