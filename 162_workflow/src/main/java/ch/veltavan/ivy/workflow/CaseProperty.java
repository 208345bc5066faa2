package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * The case properties. A property has a name.
 * 
 */
@PublicAPI
@Deprecated(since = "12.0.0")
public enum CaseProperty implements IProperty {
	
  /**
   * A unique identifier of the case.
   */
  @PublicAPI ID("CaseId"),
  
  /**
   * A business case identifier.
   */
  @PublicAPI BUSINESS_CASE_ID("BusinessCaseId"),
  
  /**
   * The name of the case.
   */
  @PublicAPI NAME("Name"),
  
  /**
   * The category or classification of a case.
   */
  @PublicAPI CATEGORY("Category"),
  
  /**
   * The state of the case.
   */
  @PublicAPI STATE("State"),
  
  /**
   * The stage of the case.
   */
  @PublicAPI STAGE("Stage"),
  
  /**
   * The timestamp when the case was closed.
   */
  @PublicAPI END_TIMESTAMP("EndTimestamp"),
  
  /**
   * The timestamp when the case was created.
   */
  @PublicAPI START_TIMESTAMP("StartTimestamp"),
  
  /**
   * The calendar days between the creation and finishing of the case.
   */
  @PublicAPI BUSINESS_RUNTIME("BusinessRuntime"),
  
  /**
   * The effective working time this case took so far, the working time is all the time spent in tasks.
   */
  @PublicAPI WORKING_TIME("WorkingTime"),
  
  /**
   * The ID of the IAM entity (User or Role) that started the case, this may be a Role in case a Role is allowed 
   * to start the process.  
   */
  @PublicAPI CREATOR_ID("CreatorId"),
  
  /**
   * The user database ID of the user that started the case.
   * @deprecated since 9.1. Indirect User side effects of the workflow model 
   * will be removed in the next release. Use {@link #CREATOR_ID} instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) CREATOR_USER_ID("CreatorUserId"),
  
  /**
   * The business name of the user that started the case.
   */
  @PublicAPI CREATOR_USER_NAME("CreatorUserName"),
  
  /**
   * The ID of the task that started the case.
   */
  @PublicAPI CREATOR_TASK_ID("CreatorTaskId"),
  
  /**
   * The ID of the start command or a task start that created the case.
   */
  @PublicAPI TASK_START_ID("TaskStartId"),
  
  /**
   * The priority of the case.
   */
  @PublicAPI PRIORITY("Priority"),
  
  /**
   * The ID of the IAM entity (User or Role) that is responsible for a case.
   * For a user it is the user database ID. 
   * For a Role it is the Role's name without pre- or suffixed Role symbol.  
   */
  @PublicAPI OWNER_ID("OwnerId"),
  
  /**
   * The role database ID of the case owner. 
   * Refers to CaseProperty.OWNER_ID in case this is the id of a user.
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release. Use {@link #OWNER_ID} 
   * instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) OWNER_ROLE_ID("OwnerRoleId"),
  
  /**
   * The user database ID of the case owner. 
   * Refers to CaseProperty.OWNER_ID in case this is the id of an user.
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release. Use {@link #OWNER_ID} 
   * instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) OWNER_USER_ID("OwnerUserId"),
  
  /**
   * Optional case property allowing to add a special category code over the case type code
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  PROCESS_CATEGORY_CODE("ProcessCategoryCode"),
  
  /**
   * Optional CaseProperty allowing to add a special category name over the case type name
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  PROCESS_CATEGORY_NAME("ProcessCategoryName"),
  
  /**
   * Optional case property allowing to add a special process code over the case type code
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  PROCESS_CODE("ProcessCode"),
  
  /**
   * Optional case property allowing to add a special process name over the case type name
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  PROCESS_NAME("ProcessName"),
  
  /**
   * Case property allowing to add a special type code over the case type code
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  TYPE_CODE("TypeCode"),
  
  /**
   * Case property allowing to add a special type name over the case type name
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  TYPE_NAME("TypeName"),
  
  /**
   * Case property allowing to add a special subtype code over the case subtype code
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  SUB_TYPE_CODE("SubTypeCode"),
  
  /**
   * Case property allowing to add a special subtype name over the case subtype name
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  SUB_TYPE_NAME("SubTypeName"),
  
  /**
   * Optional case property holding a decimal value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_DECIMAL_FIELD_1("CustomDecimalField1"),
  
  /**
   * Optional case property holding a decimal value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_DECIMAL_FIELD_2("CustomDecimalField2"),
  
  /**
   * Optional case property holding a decimal value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_DECIMAL_FIELD_3("CustomDecimalField3"),
  
  /**
   * Optional case property holding a decimal value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_DECIMAL_FIELD_4("CustomDecimalField4"),
  
  /**
   * Optional case property holding a decimal value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_DECIMAL_FIELD_5("CustomDecimalField5"),
  
  /**
   * Optional case property holding a timestamp value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_TIMESTAMP_FIELD_1("CustomTimestampField1"),
  
  /**
   * Optional case property holding a timestamp value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_TIMESTAMP_FIELD_2("CustomTimestampField2"),
  
  /**
   * Optional case property holding a timestamp value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_TIMESTAMP_FIELD_3("CustomTimestampField3"),
  
  /**
   * Optional case property holding a timestamp value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_TIMESTAMP_FIELD_4("CustomTimestampField4"),
  
  /**
   * Optional case property holding a timestamp value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_TIMESTAMP_FIELD_5("CustomTimestampField5"),
  
  /**
   * Optional case property holding a varchar value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_VARCHAR_FIELD_1("CustomVarCharField1"),
  
  /**
   * Optional case property holding a varchar value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_VARCHAR_FIELD_2("CustomVarCharField2"),
  
  /**
   * Optional case property holding a varchar value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_VARCHAR_FIELD_3("CustomVarCharField3"),
  
  /**
   * Optional case property holding a varchar value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_VARCHAR_FIELD_4("CustomVarCharField4"),
  
  /**
   * Optional case property holding a varchar value
   * @deprecated since 7.3. Use {@link ICase#customFields()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  CUSTOM_VARCHAR_FIELD_5("CustomVarCharField5"),
  
  /**
   * Start time of the application case
   * @deprecated since 7.3. Use {@link ICase#startTimestamp()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_START_TIMESTAMP("BusinessStartTimestamp"),
  
  /**
   * Ultimate time limit which ends the case
   * @deprecated since 7.3. Actually the BusinessMilestoneTimestamp feature is not further used 
   * and therefore not a mature public API
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MILESTONE_TIMESTAMP("BusinessMilestoneTimestamp"),
  
  /**
   * Optional case property allowing assigning a priority on the application (starter) level
   * @deprecated since 7.3. Actually the BusinessPriority feature is not further used 
   * and therefore not a mature public API
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_PRIORITY("BusinessPriority"),
  
  /**
   * Creator name on the application level
   * @deprecated since 7.3. Use {@link #CREATOR_USER_NAME} as 'CreatorId' can now point to roles or users
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_CREATOR_USER("BusinessCreatorUser"),
  
  /**
   * The main contact object type as retrieved from the IWorkflowContext. 
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#mainContact()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MAIN_CONTACT_TYPE("BusinessMainContactType"),
  
  /**
   * The main contact code  as retrieved from the IWorkflowContext.
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#mainContact()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MAIN_CONTACT_ID("BusinessMainContactId"),
  
  /**
   * The main contact name as retrieved from the IWorkflowContext.
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * 
   * @deprecated since 7.3. Use {@link ICase#mainContact()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MAIN_CONTACT_NAME("BusinessMainContactName"),
  
  /**
   * The main contact object document database code  as retrieved from the IWorkflowContext.
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#mainContact()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MAIN_CONTACT_DOCUMENT_DATABASE_CODE("BusinessMainContactDocDbCode"),
  
  /**
   * The main contact object folder ID as retrieved from the IWorkflowContext.
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#mainContact()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MAIN_CONTACT_FOLDER_ID("BusinessMainContactFolderId"),
  
  /**
   * The correspondent ID (Role name) as retrieved from the IWorkflowContext. 
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Other Business case objects should be used as concept
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_CORRESPONDENT_ID("BusinessCorrespondentId"),
  
  /**
   * The asset object type code  as retrieved from the IWorkflowContext.
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#businessObjects()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_OBJECT_CODE("BusinessObjectCode"),
  
  /**
   * The asset object type name as provided by the IApplicationCaseObjectService.
   * Also used to get/set the asset name provided by the controller.
   * @deprecated since 7.3. Use {@link ICase#businessObjects()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_OBJECT_NAME("BusinessObjectName"),
  
  /**
   * The asset object type name  as retrieved from the IWorkflowContext. 
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#businessObjects()}. 
   * Note that this field incorrectly conatins the OBJECT NAME instead of the OBJECT CODE, it's better to use BUSINESS_OBJECT_NAME instead.
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)  
  BUSINESS_OJBECT_NAME("BusinessObjectName"),
  
  /**
   * The asset object document database code as retrieved from the IWorkflowContext.
   * Using IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#businessObjects()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_OBJECT_DOCUMENT_DATABASE_CODE("BusinessObjectDocDbCode"),
  
  /**
   * The asset object folder ID as retrieved from the IWorkflowContext. Using
   * IApplicationCaseObjectService the referenced object can be refreshed.
   * @deprecated since 7.3. Use {@link ICase#businessObjects()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_OBJECT_FOLDER_ID("BusinessObjectFolderId");
  
  /**
   * The stored name is what getName returns, and it differs from the Java identifier. For example,
   * ID.name() is "ID" while ID.getName() is "CaseId". Enum.valueOf matches identifiers only, so
   * CaseProperty.valueOf("CaseId") throws IllegalArgumentException while valueOf("ID") returns ID.
   */
  private final String name;

  /**
   * Enum constructors are implicitly private, so the constants above are the only instances. Two
   * of them pass the same string: BUSINESS_OBJECT_NAME and BUSINESS_OJBECT_NAME both give
   * "BusinessObjectName". Mapping a name back to a constant is therefore not one-to-one, and a
   * table keyed by name keeps only one of the two.
   */
  CaseProperty(String name) {
    // Every constant passes a literal, so name is never null and never changes. Several strings
    // also occur in TaskProperty: "Name", "State", "Category", "Priority", "StartTimestamp",
    // "EndTimestamp", and "CaseId", which TaskProperty.CASE_ID also uses. The string alone does
    // not tell which enum it came from.
    this.name = name;
  }

  /**
   * getName is the only member IProperty declares, so it is all that IPropertyFilter and
   * PropertyOrder can rely on about their type parameter. Reordering, inserting or removing
   * constants changes ordinal() and compareTo, which follow declaration order. The deprecated
   * constants still hold positions in that order.
   */
  @Override
  public String getName() {
    return name;
  }
}
