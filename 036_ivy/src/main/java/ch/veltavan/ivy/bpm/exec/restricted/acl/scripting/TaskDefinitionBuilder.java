/*
 * Generates IvyScript source that creates task definitions from task configurations, by appending
 * statements to a single script builder bound to the script variable taskDef. Each build method
 * first emits imports and variable declarations, then emits the per-task statements, then returns
 * the accumulated script. For a new task, those statements create a TaskDefinition, call its
 * setters and add it to the taskDefinitions list; the update variant instead fills one
 * TaskUpdateDefinition. The script builder is never reset, so calling several build methods on one
 * instance concatenates their output into one script.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class TaskDefinitionBuilder {

  private static final String TASK_DEF_VAR = "taskDef";
  /**
   * Created with the script variable name, so every setter call it emits targets the taskDef
   * variable of the generated script.
   */
  private final ObjectInvocationScriptBuilder taskDef = new ObjectInvocationScriptBuilder(TASK_DEF_VAR);
  private static final String CALENDAR_PROXY_VAR = "calendarProxy";
  private static final String TASK_DEFINITIONS_VAR = "taskDefinitions";
  private final TaskService tasks;

  TaskDefinitionBuilder(TaskService tasks) {
    this.tasks = tasks;
  }

  /**
   * A null config yields only the declarations, with no task defined.
   */
  IvyScriptCode buildDefinitionFor(TaskConfig config) {
    declareVariables();
    if (config != null) {
      defineTask(config);
    }
    return toScript();
  }

  /**
   * Each config adds one definition to the list; an empty collection yields only the declarations.
   */
  IvyScriptCode buildDefinitionsFor(TaskConfigs configs) {
    declareVariables();
    for (TaskConfig config : configs) {
      defineTask(config);
    }
    return toScript();
  }

  IvyScriptCode buildIntermediateEventDefinitionsFor(TaskConfig taskConfig) {
    declareVariables();
    if (taskConfig != null) {
      defineIntermediateEventTask(taskConfig);
    }
    return toScript();
  }

  /**
   * Declares neither taskDef nor eventDef, so the single emitted line relies on both existing
   * where the script runs.
   */
  IvyScriptCode buildDefinitionForIntermediateEvent() {
    appendIntermediateEventConfig();
    return toScript();
  }

  private void appendIntermediateEventConfig() {
    taskDef.callSetter("setIntermediateEventDefinition", "eventDef");
  }

  /**
   * Unlike the other builders, the config is not null-checked.
   */
  public IvyScriptCode buildUpdateScriptFor(TaskConfig config) {
    declareVariableForUpdate();
    defineTaskUpdate(config);
    return toScript();
  }

  /**
   * Order matters: the new TaskDefinition must be emitted before any setter, and it is added to
   * the list only after it is fully configured.
   */
  private void defineTask(TaskConfig taskConfig) {
    initTaskDef(taskConfig);
    appendMain(taskConfig);
    appendExpiry(taskConfig);
    appendCustomFields(taskConfig);
    addToDefinitionList();
  }

  /**
   * Compared with defineTask, this leaves out the start path, auto start, responsibles, delay,
   * expiry period and expiry start element.
   */
  private void defineTaskUpdate(TaskConfig taskConfig) {
    appendMainUpdate(taskConfig);
    appendExpiryUpdate(taskConfig);
    appendCustomFields(taskConfig);
  }

  /**
   * Responsibles are fixed to SYSTEM. The calendar override is set before the main setters and
   * removed right after them, so the override is active only while those expressions are
   * evaluated.
   */
  private void defineIntermediateEventTask(TaskConfig taskConfig) {
    initTaskDef(taskConfig);
    defineCalendar(taskConfig);
    taskDef.callStringSetter("setResponsibles", "SYSTEM");
    appendMainUpdate(taskConfig);
    resetCalendar(taskConfig);
    appendCustomFields(taskConfig);
    addToDefinitionList();
  }

  private void declareVariables() {
    taskDef
      .append("import ch.veltavan.ivy.workflow.TaskDefinition;")
      .append("import ch.veltavan.ivy.workflow.restricted.calendar.DefaultCalendarProxy;")
      .append("DefaultCalendarProxy " + CALENDAR_PROXY_VAR + " = ivy.cal as DefaultCalendarProxy;")
      .append("TaskDefinition " + TASK_DEF_VAR + ";")
      .append("List<TaskDefinition> " + TASK_DEFINITIONS_VAR + ";");
  }
  
  /**
   * The update object is created within the declaration itself, and no list is declared, so this
   * must not be combined with addToDefinitionList.
   */
  private void declareVariableForUpdate() {
    taskDef
      .append("import ch.veltavan.ivy.workflow.TaskUpdateDefinition;")
      .append("import ch.veltavan.ivy.workflow.restricted.calendar.DefaultCalendarProxy;")
      .append("DefaultCalendarProxy " + CALENDAR_PROXY_VAR + " = ivy.cal as DefaultCalendarProxy;")
      .append("TaskUpdateDefinition " + TASK_DEF_VAR + "= new TaskUpdateDefinition();");
  }

  /**
   * The same lookup text is used for both the task and the proxy override, so the generated script
   * evaluates it twice.
   */
  private void defineCalendar(TaskConfig taskConfig) {
    if (taskConfig.businessCalendarName().isNotEmpty()) {
      String calendarName = "ivy.wf.getApplication().getBusinessCalendarSettings()"
              + ".validBusinessCalendarName(" + taskConfig.businessCalendarName() + ")";
      taskDef.callSetter("setBusinessCalendar", calendarName);
      taskDef.append(CALENDAR_PROXY_VAR + ".setCalendarOverride(" + calendarName + ");");
    }
  }
  

  /**
   * Uses the same condition as defineCalendar, so a removal is emitted only when an override was
   * set.
   */
  private void resetCalendar(TaskConfig taskConfig) {
    if (taskConfig.businessCalendarName().isNotEmpty()) {
      appendRemoveCalendarOverride(taskDef);
    }
  }

  static void appendRemoveCalendarOverride(ObjectInvocationScriptBuilder builder) {
    builder.append(CALENDAR_PROXY_VAR + ".removeCalendarOverride();");
  }

  /**
   * The request path is computed now, in Java, and written into the script as a string literal.
   */
  private void initTaskDef(TaskConfig config) {

    taskDef.append("taskDef = new TaskDefinition();");

    RequestPath requestPath = tasks.taskRequest(config);
    taskDef.callStringSetter("setStartRequestPath", requestPath.getLinkPath());
  }

  /**
   * Reuses the update setters, then adds the ones that apply only to newly created tasks.
   */
  private void appendMain(TaskConfig taskConfig) {
    appendMainUpdate(taskConfig);
    taskDef.callSetter("setAutoStartTask", taskConfig.isTaskListSkipped());
    taskDef.callSetter("setResponsibles", responsiblesAsScript(taskConfig.responsible()));
    taskDef.callSetter("setDelayPeriod", durationScriptToMs(taskConfig.delay()));
  }
  private void appendMainUpdate(TaskConfig taskConfig) {
    taskDef.callLocalizedStringsSetter("setName", taskConfig.name());
    taskDef.callLocalizedStringsSetter("setDescription", taskConfig.description());
    taskDef.callSetter("setCategoryPath", taskConfig.category());
    taskDef.callSetter("setPriority", intToWorkflowPriority(taskConfig.priority()));
  }

  /**
   * The expiry start element is set only when the expiry exception has a start.
   */
  private void appendExpiry(TaskConfig taskConfig) {
    appendExpiryUpdate(taskConfig);
    taskDef.callSetter("setExpiryPeriod", durationScriptToMs(taskConfig.expiryDelay()));
    var exception = taskConfig.expiryException();
    if (exception.hasExceptionStart()) {
      taskDef.callStringSetter("setExpiryStartTaskElementPid", exception.getTarget().getRawPid() + "-buffer");
    }
  }
  private void appendExpiryUpdate(TaskConfig taskConfig) {
    taskDef.callSetter("setExpiryResponsibles", responsiblesAsScript(taskConfig.expiryResponsible()));
    taskDef.callSetter("setExpiryPriority", intToWorkflowPriority(taskConfig.expiryPriority()));
  }

  /**
   * The CustomFieldType import is emitted only when there is at least one field that could
   * reference it.
   */
  private void appendCustomFields(TaskConfig taskConfig) {
    var customFields = taskConfig.customFields();
    if (customFields.isEmpty()) {
      return;
    }

    taskDef.append("import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;");
    customFields.forEach(this::appendCustomField);
  }

  /**
   * Fields without an expression are skipped. A field named customerId with expression in.id
   * passes the arguments "customerId", CustomFieldType plus its type name, and in.id.
   */
  private void appendCustomField(CustomField customField) {
    if (customField.getExpression().isEmpty()) {
      return;
    }

    taskDef.callSetter("setCustomField", "\"" + customField.getName() + "\"",
            "CustomFieldType." + customField.getType().name(),
            customField.getExpression().getRawExpression());
  }

  private void addToDefinitionList() {
    taskDef
      .append(TASK_DEFINITIONS_VAR + ".add(" + TASK_DEF_VAR + ");");
  }

  /**
   * Wraps the raw expression, so an expression 2 becomes
   * ch.veltavan.ivy.workflow.WorkflowPriority.valueOf(2).
   */
  private static String intToWorkflowPriority(IvyScriptExpression script) {
    return "ch.veltavan.ivy.workflow.WorkflowPriority.valueOf("+ script.getRawExpression() +")";
  }

  /**
   * Durations are configured in seconds. An expression 60 becomes 1000 * (60).toNumber(), which is
   * 60000 ms. An empty expression is returned unchanged rather than wrapped.
   */
  private static IvyScriptExpression durationScriptToMs(IvyScriptExpression script) {
    if (script.isEmpty()) {
      return script;
    }
    return new IvyScriptExpression("1000 * ("+ script.getRawExpression() +").toNumber()");
  }

  /**
   * Roles become a list literal of quoted names. For the attribute types, the script is used as
   * is, and a blank script falls back to "Everybody". A user attribute is prefixed with "#", so
   * in.user becomes "#" + in.user. DELETE_TASK emits the null literal, and any other type throws.
   */
  static String responsiblesAsScript(Responsible responsible) {
    return switch(responsible.type()) {
      case ROLES -> quote(responsible.roles());
      case MEMBERS_FROM_ATTRIBUTE -> emptyIsEverybody(responsible.script());
      case USER_FROM_ATTRIBUTE -> StringUtils.isBlank(responsible.script())
              ? quote("Everybody")
              : quote("#") + " + " + responsible.script();
      case ROLE_FROM_ATTRIBUTE -> emptyIsEverybody(responsible.script());
      case DELETE_TASK -> "null";
      default -> throw new IllegalStateException("Responsible type '"+ responsible +"' is invalid");
    };
  }

  /**
   * Manager and Clerk become ["Manager", "Clerk"]; an empty list becomes [].
   */
  private static String quote(List<String> values) {
    return values.stream()
            .map(TaskDefinitionBuilder::quote)
            .collect(Collectors.joining(", ", "[", "]"));
  }

  private static String quote(String input) {
    return "\""+ input +"\"";
  }

  /**
   * Blank covers null, empty and whitespace-only text.
   */
  private static String emptyIsEverybody(String responsible) {
    if (StringUtils.isBlank(responsible)) {
      return quote("Everybody");
    }
    return responsible;
  }

  /**
   * Returns everything appended so far without clearing the builder.
   */
  public IvyScriptCode toScript() {
    return taskDef.toScript();
  }

}
