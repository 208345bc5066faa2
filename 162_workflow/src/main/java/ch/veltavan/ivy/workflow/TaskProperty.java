package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * The task properties. A property has a name.
 * 
 * 
 */
@PublicAPI
@Deprecated(since = "12.0.0")
public enum TaskProperty implements IProperty {

  /**
   * A unique identifier of the task.
   */
  @PublicAPI ID("TaskId"),
  
  /**
   * The name of the task.
   */
  @PublicAPI NAME("Name"),
  
  /**
   * The category or classification of a task.
   */
  @PublicAPI CATEGORY("Category"),
  
  /**
   * The state of the task.
   */
  @PublicAPI STATE("State"),
  
  /**
   * The priority of the task.
   */
  @PublicAPI PRIORITY("Priority"),
  
  /**
   * The timestamp when the task was closed.
   */
  @PublicAPI END_TIMESTAMP("EndTimestamp"),
  
  /**
   * The timestamp when the task was created.
   */
  @PublicAPI START_TIMESTAMP("StartTimestamp"),
  
  /**
   * The calendar days between the creation of the task and the finishing of the task.
   */
  @PublicAPI BUSINESS_RUNTIME("BusinessRuntime"),
  
  /**
   * The effective working time this task took so far, 
   * the working time is all the time spent to acitivate, 
   * suspend, resume, and finish
   */
  @PublicAPI WORKING_TIME("WorkingTime"),
  
  /**
   * The ID of the IAM entity (User or Role) that has activated the task. 
   * For a user it is the user database ID,
   * For a Role it is the Role's name
   */
  @PublicAPI ACTIVATOR_ID("ActivatorId"),
  
  /**
   * The actual Role or User name which activated the task, activatorId can be moved to a Role while still being possible 
   * to backtrack who actually activated.
   */
  @PublicAPI ACTIVATOR_NAME("ActivatorName"),
  
  /**
   * The id of the user that has activated the task.
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release.
   * Use {@link #ACTIVATOR_ID} instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) ACTIVATOR_USER_ID("ActivatorUserId"),
  
  /**
   * The id of the role that has activated the task.
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release.
   * Use {@link #ACTIVATOR_ID} instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) ACTIVATOR_ROLE_ID("ActivatorRoleId"),
  
  /**
   * The ID of the IAM entity (User or Role) that has finished the task. Independent of the 
   * activator of the task the finishing entity uses at least one Role lane of
   * the task process or (in case of untyped tasks) the responsibility. 
   * For a user it is the user name,
   * For a Role it is the Role's name
   */
  @PublicAPI ORIGINAL_ACTIVATOR_NAME("OriginalActivatorName"),

 /**
  * The original activator id. Could be either a user or a role. Consult the original
  * activator name field in order to determine whether its a role or a user
  */
  @PublicAPI ORIGINAL_ACTIVATOR_ID("OriginalActivatorId"),

 /**
  * The id of the user that has finished the task.
  * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release.
  * Use {@link TaskProperty#ORIGINAL_ACTIVATOR_ID} instead.
  */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) ORIGINAL_ACTIVATOR_USER_ID("OriginalActivatorUserId"),
  
  /**
   * The id of the role that has activated the task. This role will be checked
   * against authorizations in case of manual switches in first run, too.
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release.
   * Use {@link TaskProperty#ORIGINAL_ACTIVATOR_ID} instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) ORIGINAL_ACTIVATOR_ROLE_ID("OriginalActivatorRoleId"),

  /**
   * The application milestone timestamp of the case. 
   * The milestone defines the timestamp of an important event of the case. 
   * The milestone is accessible also as case property.
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) BUSINESS_MILESTONE_TIMESTAMP("BusinessMilestoneTimestamp"),
  
  /**
   * The ID of the case.
   */
  @PublicAPI CASE_ID("CaseId"),
  
  /**
   * The ID of the process model version that is modeling the task.
   */
  @PublicAPI PROCESS_MODEL_ID("ProcessModelId"),
    
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_DECIMAL_FIELD_1("CustomDecimalField1"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_DECIMAL_FIELD_2("CustomDecimalField2"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_DECIMAL_FIELD_3("CustomDecimalField3"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_DECIMAL_FIELD_4("CustomDecimalField4"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_DECIMAL_FIELD_5("CustomDecimalField5"),

  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_TIMESTAMP_FIELD_1("CustomTimestampField1"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_TIMESTAMP_FIELD_2("CustomTimestampField2"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_TIMESTAMP_FIELD_3("CustomTimestampField3"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_TIMESTAMP_FIELD_4("CustomTimestampField4"),

  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_TIMESTAMP_FIELD_5("CustomTimestampField5"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_VARCHAR_FIELD_1("CustomVarCharField1"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_VARCHAR_FIELD_2("CustomVarCharField2"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_VARCHAR_FIELD_3("CustomVarCharField3"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_VARCHAR_FIELD_4("CustomVarCharField4"),
  
  /**
   * Custom tasks field
   * @deprecated since 7.3. Use {@link ITask#customFields()}
   */
  @PublicAPI @Deprecated(since = "7.3", forRemoval = true) CUSTOM_VARCHAR_FIELD_5("CustomVarCharField5"),
  
  /**
   * The timestamp when the task has been delayed.
   */
  @PublicAPI DELAY_TIMESTAMP("DelayTimestamp"),
  
  /**
   * The id of the expired task for an expired task creator id call.
   */
  @PublicAPI EXPIRED_CREATOR_TASK_ID("ExpiredCreatorTaskId"),
  
  /**
   * The actual activator name which expired the task
   */
  @PublicAPI EXPIRY_ACTIVATOR_NAME("ExpiryActivatorName"),
  
  /**
   * The activator ID which was stored in the task prior to being expired
   */
  @PublicAPI EXPIRY_ACTIVATOR_ID("ExpiryActivatorId"),
  
  /**
   * ID of the role stored in the task prior to being expired
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release.
   * Use {@link TaskProperty#EXPIRY_ACTIVATOR_ID} instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) EXPIRY_ACTIVATOR_ROLE_ID("ExpiryActivatorRoleId"),
  
  /**
   * ID of the user stored in the task prior to being expired
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release.
   * Use {@link TaskProperty#EXPIRY_ACTIVATOR_ID} instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) EXPIRY_ACTIVATOR_USER_ID("ExpiryActivatorUserId"),
  
  /**
   * The priority value when the task has been expired. The task priority maybe changed due
   * to the low task priority in the expired state.
   */
  @PublicAPI EXPIRY_PRIORITY("ExpiryPriority"),
  
  /**
   * The original task priority before being expired. The task priority maybe changed due
   * to the low task priority in the expired state. If the task priority was not beforehand changed, 
   * this value will be null.
   */
  @PublicAPI ORIGNAL_PRIORITY("OriginalPriority"),
  
  /**
   * Edit activities are connected to tasks. The pid of an edit activity is unique to the referenced task start
   * Therefore this direct referencing allows solid API checks by matching task start ids.
   */
  @PublicAPI EXPIRY_TASK_START_ELEMENT_PID("ExpiryTaskStartElementPid"),
  
  /**
   * The timestamp when the task has been expired.
   */
  @PublicAPI EXPIRY_TIMESTAMP("ExpiryTimestamp"),
  
  /**
   * The request path of the task.
   */
  @PublicAPI REQUEST_PATH("RequestPath"),
  
  /**
   * Number of resumes since creation of the task.
   */
  @PublicAPI NUMBER_OF_RESUMES("NumberOfResumes"),
  
  /**
   * User defined task name which can differ a lot from the task name effectively displayed for the end user.
   * 
   * In order to support work queues to display nice names for the elements.
   * @deprecated since 7.3. Use the task name instead as it is dynamically calculated by work queue once again.
   */
  @PublicAPI 
  @Deprecated(since = "7.3", forRemoval = true)
  KIND_NAME("KindName"),
  
  /**
   * User defined task name which can differ a lot from the task name effectively displayed for the end user.
   * 
   * In order to support work queues to display nice names for the elements.
   * @deprecated since 7.0. Use the task name instead as the kind code is part of this name if necessary.
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  KIND_CODE("KindCode"),
  
  /**
   * The ID of the IAM entity (User or Role) that is working on the task.
   */
  @PublicAPI WORKER_ID("WorkerId"),
  
  /**
   * The user ID that is working on the task.
   * @deprecated since 9.1. Indirect User side effects of the workflow model will be removed in the next release.
   * Use {@link TaskProperty#WORKER_ID} instead.
   */
  @PublicAPI @Deprecated(since = "9.1", forRemoval = true) WORKER_USER_ID("WorkerUserId"),
  
  /**
   * The name of the user who is working on the task.
   */
  @PublicAPI WORKER_USER_NAME("WorkerUserName"),
  
  /**
   * Indicates that this task is part of an expired case. True, if yes, otherwise false.
   */
  @PublicAPI IS_EXPIRED("IsExpired"),  
  
  /**
   * Optional case property allowing to add a special category code over the case type code.
   * @deprecated since 7.0. Use {@link IWorkflowContext#getCase()} to access meta information of a case
   */
  @PublicAPI
  @Deprecated(since = "7.0", forRemoval = true)
  PROCESS_CATEGORY_CODE("ProcessCategoryCode"),
  
  /**
   * Optional case property allowing to add a special category name over the case type name.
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
   * Optional task property holding the asset object code extracted from the working case
   * @deprecated since 7.3. Use {@link ITask#businessObjects()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)  
  BUSINESS_OBJECT_CODE("BusinessObjectCode"),

  /**
   * Optional task property holding the main contact code extracted from the working case
   * @deprecated since 7.3. Use {@link ITask#mainContact()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MAIN_CONTACT_ID("BusinessMainContactId"),

  /**
   * Optional task property holding the main contact name extracted from the working case
   * @deprecated since 7.3. Use {@link ITask#mainContact()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_MAIN_CONTACT_NAME("BusinessMainContactName"),

  /**
   * Optional task property holding the start timestamp extracted
   * from the working case
   * @deprecated since 7.3. Use {@link ITask#caze()} and access the effective started timestamp of that case
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_START_TIMESTAMP("BusinessStartTimestamp"),

  /**
   * Optional task property holding the creator name as retrieved from the IWorkflowContext.
   * @deprecated since 7.3. Use {@link TaskProperty#ACTIVATOR_NAME} as 'ActivatorId' can now possibly point to role
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_CREATOR_USER("BusinessCreatorUser"),  

  /**
   * Optional task property holding the asset object name extracted
   * from the working case
   * @deprecated since 7.3. Use {@link ITask#businessObjects()}
   */
  @PublicAPI
  @Deprecated(since = "7.3", forRemoval = true)
  BUSINESS_OBJECT_NAME("BusinessObjectName");

  /**
   * The stored name is what getName returns, and it differs from the identifier. ID gives "TaskId"
   * and ORIGNAL_PRIORITY gives "OriginalPriority". Enum.valueOf matches identifiers only, so
   * TaskProperty.valueOf("TaskId") throws IllegalArgumentException while valueOf("ID") returns ID.
   */
  private final String name;

  /**
   * Enum constructors are implicitly private, so the constants above are the only instances. Every
   * constant passes a literal, so name is never null and never changes afterwards. The strings are
   * distinct within this enum but partly shared with CaseProperty. CASE_ID gives "CaseId", the
   * same string as CaseProperty.ID. "Name", "State", "Category", "Priority", "StartTimestamp",
   * "EndTimestamp", "BusinessRuntime" and "WorkingTime" also occur in both enums. A name string
   * alone therefore does not identify its enum.
   */
  TaskProperty(String name) {
    // Deprecated constants still hold positions in declaration order. Removing or reordering any
    // constant changes ordinal() and compareTo for every constant after it, since both follow that
    // order.
    this.name = name;
  }

  /**
   * getName is the only member IProperty declares, so it is all that IPropertyFilter and
   * PropertyOrder can rely on about their type parameter.
   */
  @Override
  public String getName() {
    return name;
  } 
}
