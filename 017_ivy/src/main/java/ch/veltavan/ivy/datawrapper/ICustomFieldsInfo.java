package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.value.task.CustomFields;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Properties;

/**
 * Custom field access. The indexed getters sit beside numbered getters 1 to 5 for each of the
 * varchar, decimal and timestamp kinds.
 */
public interface ICustomFieldsInfo extends IActionBaseInfo
{

  /**
   * @return the visible output variables of this element.
   */
  Variable[] getCustomFieldsVariables();

  /**
   * @return the current assignment description of this element
   */
  AssignmentDescription[] getAssignments();

  /**
   * @param value present the assignment description of the element
   */
  void setAssignments(AssignmentDescription[] value);

  /**
   * Parent that holds custom fields as a Properties table. Changes are kept only once
   * saveProperties is called.
   */
  interface ICustomFieldsParentInfo extends IActionBaseInfo
  {
    /**
     * Save changed properties to DB / Properties
     */
    void saveProperties();

    /**
     * @return the properties table for custom fields.
     */
    Properties getProperties();
  }

  /**
   * Parent that exchanges one whole CustomFields object instead of properties. Unlike the other
   * parent, it does not extend IActionBaseInfo.
   */
  interface ICustomFieldsParentInfo2
  {
    /**
     * @return the custom fields object.
     */
    CustomFields getCustomFields();

    /**
     * Write changed custom fields data to the model.
     * @param value
     */
    void setCustomFields(CustomFields value);
  }
  
  /**
   * @return Get CustomDecimalField with according index.
   */
  String getCustomDecimalField(int index);
  
  /**
   * @return Get CustomTimestampField with according index.
   */
  String getCustomTimestampField(int index);

  /**
   * @return Get CustomVarcharField with according index.
   */
  String getCustomVarcharField(int index);

  /**
   * @return CustomVarCharField1
   */
  String getCustomVarCharField1();

  /**
   * @return CustomVarCharField2
   */  
  String getCustomVarCharField2();
  
  /**
   * @return CustomVarCharField3
   */
  String getCustomVarCharField3();
  
  /**
   * @return CustomVarCharField4
   */
  String getCustomVarCharField4();
  
  /**
   * @return CustomVarCharField5
   */
  String getCustomVarCharField5();

  /**
   * @return CustomDecimalField1
   */
  String getCustomDecimalField1();

  /**
   * @return CustomDecimalField2
   */  
  String getCustomDecimalField2();
  
  /**
   * @return CustomDecimalField3
   */
  String getCustomDecimalField3();
  
  /**
   * @return CustomDecimalField4
   */
  String getCustomDecimalField4();
  
  /**
   * @return CustomDecimalField5
   */
  String getCustomDecimalField5();

  /**
   * @return CustomTimestampField1
   */
  String getCustomTimestampField1();

  /**
   * @return CustomTimestampField2
   */  
  String getCustomTimestampField2();
  
  /**
   * @return CustomTimestampField3
   */
  String getCustomTimestampField3();
  
  /**
   * @return CustomTimestampField4
   */
  String getCustomTimestampField4();
  
  /**
   * @return CustomTimestampField5
   */
  String getCustomTimestampField5();

}
