/*
 * Generates ivy-Script that builds workflow task definitions. It either creates a TaskDefinition
 * per config, sets name, description, category, priority, responsibles, delays, expiry and custom
 * fields, and adds each one to a list variable, or it fills a TaskUpdateDefinition with the
 * updatable subset. All output accumulates in one ObjectInvocationScriptBuilder bound to the
 * taskDef variable, so an instance serves one build call; a second build call on the same instance
 * appends to the first script. The intermediate-event variant fixes the responsible to SYSTEM and
 * places a business-calendar override around the main setters.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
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

/**
 * Generates the Ivy-Script that creates the TaskDefinitions.
 */
public class TaskDefinitionBuilder
{
  private static final String TASK_DEF_VAR = "taskDef";
  private static final String CALENDAR_PROXY_VAR = "calendarProxy";
  private static final String TASK_DEFINITIONS_VAR = "taskDefinitions";
  /**
   * Setter calls made through this builder target the script variable named by TASK_DEF_VAR.
   */
  private final ObjectInvocationScriptBuilder taskDef = new ObjectInvocationScriptBuilder(TASK_DEF_VAR);
  private final TaskService tasks;


  public TaskDefinitionBuilder(TaskService tasks)
  {
    this.tasks = tasks;
  }

  /**
   * A null config yields the declarations only.
   */
  public IvyScriptCode buildDefinitionFor(TaskConfig config)
  {
    declareVariables();
    if(config != null)
    {
      defineTask(config);
    }
    return toScript();
  }

  /**
   * Each config reassigns taskDef to a new TaskDefinition before it is added, in iteration order;
   * empty configs yield the declarations only.
   */
  public IvyScriptCode buildDefinitionsFor(TaskConfigs configs)
  {
    declareVariables();

    for (TaskConfig config : configs)
    {
      defineTask(config);
    }
    return toScript();
  }    

  public IvyScriptCode buildIntermediateEventDefinitionsFor(TaskConfig taskConfig)
  {
    declareVariables();

    if (taskConfig != null)
    {
      defineIntermediateEventTask(taskConfig);
    }
    return toScript();
  }

  /**
   * Emits only the setter, so it relies on taskDef and eventDef being declared by scripts placed
   * before it.
   */
  public IvyScriptCode buildDefinitionForIntermediateEvent()
  {
    appendIntermediateEventConfig();
    return toScript();
  }
  
  private void appendIntermediateEventConfig()
  {
    taskDef.callSetter("setIntermediateEventDefinition", EventDefinitionBuilder.EVENT_DEF_VAR);
  }
  
  /**
   * The config is used without a null check.
   */
  public IvyScriptCode buildUpdateScriptFor(TaskConfig config)
  {
    declareVariableForUpdate();
    defineTaskUpdate(config);
    return toScript();
  }
  
  /**
   * initTaskDef must come first because it assigns the new object; adding it to the list comes
   * last, after every setter.
   */
  private void defineTask(TaskConfig taskConfig)
  {
    initTaskDef(taskConfig);
    appendMain(taskConfig);
    appendExpiry(taskConfig);
    appendCustomFields(taskConfig);
    addToDefinitionList();
  }

  /**
   * Unlike defineTask, this omits auto start, responsibles, delay, expiry period and expiry start
   * element.
   */
  private void defineTaskUpdate(TaskConfig taskConfig)
  {
    appendMainUpdate(taskConfig);
    appendExpiryUpdate(taskConfig);
    appendCustomFields(taskConfig);
  }

  /**
   * The calendar override is set before appendMainUpdate and removed after it, so those setter
   * expressions run with the override active, while the custom fields run after it is removed.
   */
  private void defineIntermediateEventTask(TaskConfig taskConfig)
  {
    initTaskDef(taskConfig);
    defineCalendar(taskConfig);
    taskDef.callStringSetter("setResponsibles", "SYSTEM");
    appendMainUpdate(taskConfig);
    resetCalendar(taskConfig);
    appendCustomFields(taskConfig);
    addToDefinitionList();
  }

  private void declareVariables()
  {
    taskDef.append("import ch.veltavan.ivy.workflow.TaskDefinition;")
            .append("import ch.veltavan.ivy.workflow.restricted.calendar.DefaultCalendarProxy;")
            .append("DefaultCalendarProxy " + CALENDAR_PROXY_VAR + " = ivy.cal as DefaultCalendarProxy;")
            .append("TaskDefinition " + TASK_DEF_VAR + ";")
            .append("List<TaskDefinition> " + TASK_DEFINITIONS_VAR + ";");
  }

  private void declareVariableForUpdate()
  {
    taskDef.append("import ch.veltavan.ivy.workflow.TaskUpdateDefinition;")
            .append("import ch.veltavan.ivy.workflow.restricted.calendar.DefaultCalendarProxy;")
            .append("DefaultCalendarProxy " + CALENDAR_PROXY_VAR + " = ivy.cal as DefaultCalendarProxy;")
            .append("TaskUpdateDefinition " + TASK_DEF_VAR + "= new TaskUpdateDefinition();");
  }

  private void defineCalendar(TaskConfig taskConfig)
  {
    // Returns when no calendar name is configured; resetCalendar uses the same check, so an
    // override is only removed if one was set.
    if (!taskConfig.businessCalendarName().isNotEmpty())
    {
      return;
    }
    // The configured expression is wrapped in validBusinessCalendarName, and the same text is used
    // for both the setter and the override, so it is evaluated twice.
    var calendarName = "ivy.wf.getApplication().getBusinessCalendarSettings().validBusinessCalendarName("
            + taskConfig.businessCalendarName() + ")";
    taskDef.callSetter("setBusinessCalendar", calendarName);
    taskDef.append(CALENDAR_PROXY_VAR + ".setCalendarOverride(" + calendarName + ");");
  }

  private void resetCalendar(TaskConfig taskConfig)
  {
    if (!taskConfig.businessCalendarName().isNotEmpty())
    {
      return;
    }
    appendRemoveCalendarOverride(taskDef);
  }

  /**
   * Static and package-visible so EventDefinitionBuilder can emit the removal on its own builder;
   * it needs calendarProxy from declareVariables.
   */
  static void appendRemoveCalendarOverride(ObjectInvocationScriptBuilder builder)
  {
    builder.append(CALENDAR_PROXY_VAR + ".removeCalendarOverride();");
  }

  private void initTaskDef(TaskConfig config)
  {
    taskDef.append(TASK_DEF_VAR + " = new TaskDefinition();");
    // The start request path comes from TaskService and is passed as a string literal.
    RequestPath requestPath = tasks.taskRequest(config);
    taskDef.callStringSetter("setStartRequestPath", requestPath.getLinkPath());
  }

  private void appendMain(TaskConfig taskConfig)
  {
    appendMainUpdate(taskConfig);

    // Skipping the task list maps onto auto-starting the task.
    taskDef.callSetter("setAutoStartTask", Boolean.valueOf(taskConfig.isTaskListSkipped()));
    taskDef.callSetter("setResponsibles", responsiblesAsScript(taskConfig.responsible()));
    taskDef.callSetter("setDelayPeriod", durationScriptToMs(taskConfig.delay()));
  }

  private void appendMainUpdate(TaskConfig taskConfig)
  {
    taskDef.callLocalizedStringsSetter("setName", taskConfig.name());
    taskDef.callLocalizedStringsSetter("setDescription", taskConfig.description());
    taskDef.callSetter("setCategoryPath", taskConfig.category());
    // The priority expression becomes an argument, so "2" gives
    // ch.veltavan.ivy.workflow.WorkflowPriority.valueOf(2).
    taskDef.callSetter("setPriority", intToWorkflowPriority(taskConfig.priority()));
  }

  private void appendExpiry(TaskConfig taskConfig)
  {
    appendExpiryUpdate(taskConfig);

    taskDef.callSetter("setExpiryPeriod", durationScriptToMs(taskConfig.expiryDelay()));

    ExceptionConfig exception = taskConfig.expiryException();
    if(exception.hasExceptionStart())
    {
      // The target's raw PID plus "-buffer" is passed as a string, so PID X gives "X-buffer".
      taskDef.callStringSetter("setExpiryStartTaskElementPid", exception.getTarget().getRawPid() + "-buffer");
    }
  }

  private void appendExpiryUpdate(TaskConfig taskConfig)
  {
    taskDef.callSetter("setExpiryResponsibles", responsiblesAsScript(taskConfig.expiryResponsible()));
    taskDef.callSetter("setExpiryPriority", intToWorkflowPriority(taskConfig.expiryPriority()));
  }

  private void appendCustomFields(TaskConfig taskConfig)
  {
    List<CustomField> customFields = taskConfig.customFields();
    // The import is emitted whenever the list is non-empty, even if every field is later skipped
    // for an empty expression.
    if (customFields.isEmpty())
    {
      return;
    }
    taskDef.append("import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;");
    customFields.forEach(this::appendCustomField);
  }
  
  private void appendCustomField(CustomField customField)
  {
    if (customField.getExpression().isEmpty())
    {
      return;
    }
    // Passes the quoted name, the enum constant and the raw expression, so a field cost of type T
    // with expression in.amount yields the arguments "cost", CustomFieldType.T, in.amount.
    taskDef.callSetter("setCustomField",
            "\"" + customField.getName() + "\"",
            "CustomFieldType." + customField.getType().name(),
            customField.getExpression().getRawExpression());
  }

  private void addToDefinitionList()
  {
    taskDef.append(TASK_DEFINITIONS_VAR + ".add(" + TASK_DEF_VAR + ");");
  }

  private static String intToWorkflowPriority(IvyScriptExpression script)
  {
    return "ch.veltavan.ivy.workflow.WorkflowPriority.valueOf("+script.getRawExpression()+")";
  }

  /**
   * An empty expression is returned unchanged. Otherwise its value is scaled by 1000, so "60"
   * becomes 1000 * (60).toNumber(), which gives 60000.
   */
  private static IvyScriptExpression durationScriptToMs(IvyScriptExpression script)
  {
    if(script.isEmpty())
    {
      return script;
    }
    return new IvyScriptExpression("1000 * (" + script.getRawExpression() + ").toNumber()");
  }

  /**
   * Each responsible type becomes a script value. DELETE_TASK gives null and ROLES gives a list
   * literal, so A and B give ["A", "B"]. The attribute types fall back to "Everybody" when the
   * script is blank, and USER_FROM_ATTRIBUTE prefixes the script with "#", so in.user gives "#" +
   * in.user. Any other type throws IllegalStateException.
   */
  public static String responsiblesAsScript(Responsible responsible)
  {
    String s;
    switch (responsible.type())
    {
      case DELETE_TASK:
        s = "null";
        break;
      case ROLES:
        s = quote(responsible.roles());
        break;
      case ROLE_FROM_ATTRIBUTE:
        s = emptyIsEverybody(responsible.script());
        break;
      case USER_FROM_ATTRIBUTE:
        s = StringUtils.isBlank(responsible.script()) ? quote("Everybody") : quote("#")+" + " + responsible.script();
        break;
      case MEMBERS_FROM_ATTRIBUTE:
        s = emptyIsEverybody(responsible.script());
        break;
      default:
        throw new IllegalStateException("Responsible type '"+responsible+"' is invalid");
    }
    return s;
  }

  private static String quote(List<String> values)
  {
    return values
            .stream()
            .map(value -> quote(value))
            .collect(Collectors.joining(", " , "[","]"));
  }

  private static String quote(String input)
  {
    return "\"" + input + "\"";
  }

  private static String emptyIsEverybody(String responsible)
  {
    if(StringUtils.isBlank(responsible))
    {
      return quote("Everybody");
    }
    return responsible;
  }

  /**
   * Returns everything appended so far, declarations included.
   */
  public IvyScriptCode toScript()
  {
    return taskDef.toScript();
  }


}
