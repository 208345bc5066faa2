/*
 * Exposes an element's custom fields as five string, five decimal and five timestamp slots, read
 * from and written back through the parent info passed to the constructor. The CustomFields
 * snapshot is taken from the parent once at construction. setAssignments replaces it both here and
 * in the parent. AssignmentConverter translates between that snapshot and a flat list of
 * path/expression pairs whose paths are a base name plus a slot number, such as
 * CustomDecimalField2. getCustomFieldsVariables publishes the same fifteen names with their script
 * types.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.ICustomFieldsInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomFieldSet;
import ch.veltavan.ivy.process.model.element.value.task.CustomFields;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFieldsInfo
        extends ActionBaseInfo
        implements ICustomFieldsInfo
{
  private static final String FIELD_BASE_NAME_STRING = "CustomVarcharField";
  private static final String FIELD_BASE_NAME_NUMBER = "CustomDecimalField";
  private static final String FIELD_BASE_NAME_DATETIME = "CustomTimestampField";
  /**
   * Slots per type; the loops use it as an inclusive 1-based upper bound, so slot numbers run 1 to
   * 5.
   */
  private static final int NUMBER_OF_FIELD_PER_TYPE = 5;

  private Map<String, IIvyClass<?>> fFieldTypeMap = new HashMap<String, IIvyClass<?>>();
  private ICustomFieldsParentInfo2 parent;
  /**
   * When true, addInVariables builds the input variables from the in-object names instead of using
   * the base class list.
   */
  private boolean hasInXVar;
  /**
   * Current snapshot read by the getters; setAssignments swaps it together with the parent's copy.
   */
  private CustomFields fields;

  public CustomFieldsInfo(DataWrapperNode<?> dw, ICustomFieldsParentInfo2 parentInfo, boolean hasInXVar)
  {
    super(dw);
    parent = parentInfo;
    this.hasInXVar = hasInXVar;
    fields = parent.getCustomFields();
    // Runs last, after super(dw) and the snapshot are set, because it calls
    // getCustomFieldsVariables, which uses the inherited class repository.
    initializeFieldMaps();
  }

  private void initializeFieldMaps()
  {
    for (Variable v : getCustomFieldsVariables())
    {
      fFieldTypeMap.put(v.name, v.type);
    }
  }

  /**
   * number is a 1-based slot, matching the 1..5 range that toAssignments reads; the raw expression
   * is returned even when the slot is empty.
   */
  @Override
  public String getCustomVarcharField(int number)
  {
    return fields.getVarchars().get(number).getRawExpression();
  }

  @Override
  public String getCustomDecimalField(int number)
  {
    return fields.getDecimals().get(number).getRawExpression();
  }

  @Override
  public String getCustomTimestampField(int number)
  {
    return fields.getTimestamps().get(number).getRawExpression();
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

  @Override
  public Variable[] getCustomFieldsVariables()
  {
    // Builds a fresh array of 15 on each call in fixed order: indices 0-4 hold
    // CustomVarcharField1-5 as strings, 5-9 CustomDecimalField1-5 as numbers, and 10-14
    // CustomTimestampField1-5 as date-times. i carries on across the three loops to keep that
    // order.
    Variable[] fieldVars = new Variable[NUMBER_OF_FIELD_PER_TYPE * 3];
    int i = 0;
    for (int pos = 1; pos <= NUMBER_OF_FIELD_PER_TYPE; pos++)
    {
      fieldVars[i] = new Variable(FIELD_BASE_NAME_STRING + pos, getIvyScriptClassRepository().getStringClass());
      ++i;
    }
    for (int pos = 1; pos <= NUMBER_OF_FIELD_PER_TYPE; pos++)
    {
      fieldVars[i] = new Variable(FIELD_BASE_NAME_NUMBER + pos, getIvyScriptClassRepository().getNumberClass());
      ++i;
    }
    for (int pos = 1; pos <= NUMBER_OF_FIELD_PER_TYPE; pos++)
    {
      fieldVars[i] = new Variable(FIELD_BASE_NAME_DATETIME + pos, getIvyScriptClassRepository().getDateTimeClass());
      ++i;
    }
    return fieldVars;
  }

  @Override
  public AssignmentDescription[] getAssignments()
  {
    return AssignmentConverter.asAssignments(fields);
  }

  @Override
  public void setAssignments(AssignmentDescription[] assignments)
  {
    // The result starts from a fresh CustomFields, so a slot not named in the array does not keep
    // its previous expression. The result is stored locally and pushed to the parent so both hold
    // the same object.
    CustomFields newFields = AssignmentConverter.asCustomFields(assignments);
    fields = newFields;
    parent.setCustomFields(newFields);
  }

  private static class AssignmentConverter
  {
    public static AssignmentDescription[] asAssignments(CustomFields fields)
    {
      // Varchar, then decimal, then timestamp entries are appended, so the array follows that type
      // order and slot order within each type.
      List<AssignmentDescription> assignments = new ArrayList<>();
      assignments.addAll(toAssignments(fields.getVarchars(), FIELD_BASE_NAME_STRING));
      assignments.addAll(toAssignments(fields.getDecimals(), FIELD_BASE_NAME_NUMBER));
      assignments.addAll(toAssignments(fields.getTimestamps(), FIELD_BASE_NAME_DATETIME));
      return assignments.toArray(new AssignmentDescription[assignments.size()]);
    }

    private static List<AssignmentDescription> toAssignments(CustomFieldSet fieldSet, String typePath)
    {
      List<AssignmentDescription> assignments = new ArrayList<>();
      for (int i = 1; i <= NUMBER_OF_FIELD_PER_TYPE; i++)
      {
        IvyScriptExpression expression = fieldSet.get(i);
        // Empty slots produce no entry, so a set with only slot 3 filled yields one assignment,
        // CustomVarcharField3.
        if (expression.isNotEmpty())
        {
          assignments.add(new AssignmentDescription(typePath + i, expression.getRawExpression()));
        }
      }
      return assignments;
    }

    public static CustomFields asCustomFields(AssignmentDescription[] assignments)
    {
      CustomFields newFields = new CustomFields();
      for (AssignmentDescription assignment : assignments)
      {
        String path = assignment.getPath();
        // Only the last character is read as the slot number, so CustomDecimalField4 gives no 4
        // and type CustomDecimalField. A path ending in a non-digit makes parseInt throw
        // NumberFormatException.
        int no = Integer.parseInt(path.substring(path.length() - 1));
        String type = path.substring(0, path.length() - 1);
        // A path whose prefix matches none of the three base names falls through every branch and
        // is skipped.
        if (FIELD_BASE_NAME_STRING.equals(type))
        {
          // The value returned by set is written back through setVarchars, and that call's return
          // value replaces newFields, so each step builds on the returned objects.
          CustomFieldSet updated = newFields.getVarchars().set(no,
                  new IvyScriptExpression(assignment.getExpression()));
          newFields = newFields.setVarchars(updated);
        }
        else if (FIELD_BASE_NAME_NUMBER.equals(type))
        {
          CustomFieldSet updated = newFields.getDecimals().set(no,
                  new IvyScriptExpression(assignment.getExpression()));
          newFields = newFields.setDecimals(updated);
        }
        else if (FIELD_BASE_NAME_DATETIME.equals(type))
        {
          CustomFieldSet updated = newFields.getTimestamps().set(no,
                  new IvyScriptExpression(assignment.getExpression()));
          newFields = newFields.setTimestamps(updated);
        }
      }
      return newFields;
    }
  }

  /**
   * Each numbered getter from 1 to 5 delegates to the indexed getter of its type with that slot
   * number.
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
    if (hasInXVar)
    {
      // Every in-object name gets a variable of this node's getType(), so all of these variables
      // share one type.
      for (String name : DatawrapperHelper.getInObjectNames(getZObject(), getZFacade()))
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
    return Aspects.CASE_DATA.equals(aspect);
  }
}
