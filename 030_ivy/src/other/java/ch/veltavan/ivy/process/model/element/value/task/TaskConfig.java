/*
 * Gives typed read and write access to the settings of one task, which are stored as flat
 * properties inherited from PropertyBasedValueObject. Each property key is the task's raw
 * identifier followed by a TaskAttribute suffix, so several tasks can share one property set.
 * Getters read through findInscription and fill in defaults or empty strings for missing keys.
 * Every setter returns a new TaskConfig built from the changed raw properties with the same
 * identifier and start link, and leaves this one unchanged. Custom fields are converted to and
 * from the properties by CustomFieldsSerialization.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.acl.element.value.CustomFieldsSerialization;
import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.workflow.category.CategoryPath;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Task configuration object that provides a typed facade access to the properties.
 */
public class TaskConfig extends PropertyBasedValueObject
{
  /**
   * Returned by getPriority and getExpiryPriority only when the property is missing entirely.
   */
  public static final IvyScriptExpression DEFAULT_PRIORITY = new IvyScriptExpression("2");
  /**
   * Matches what getActivator returns when neither activator property is set: the role
   * "Everybody".
   */
  public static final Activator DEFAULT_ACTIVATOR = new Activator(getDefaultName(ActivatorType.ROLE), ActivatorType.ROLE);

  private final TaskIdentifier taskIdentifier;
  private final RequestPath requestPath;

  /**
   * Creates a task config whose start link is built from the process and task identifier,
   * with the '.ivp' link name extension added.
   */
  public TaskConfig(String rawProperties, TaskIdentifier taskIdentifier, PID pid, ProcessName processName)
  {
    // With a raw identifier such as "MyTask", the link name passed to the builder is "MyTask", and
    // the IVP extension is appended to the finished path afterwards.
    this(rawProperties, taskIdentifier,
        createPathFor(pid, processName, taskIdentifier).
        appendExtension(RequestPath.Extension.IVP));
  }

  public static RequestPath createPathFor(PID pid, ProcessName processName, TaskIdentifier taskIdentifier)
  {
    API.checkNotNull(taskIdentifier, "taskIdentifier");
    API.checkNotNull(pid, "pid");
    API.checkNotNull(processName, "processName");
    // Builds a path relative to the element with this pid, using the raw identifier as link name
    // together with the process name; no extension is added here.
    return RequestPath.create().
      forElement(pid).
      withLinkName(taskIdentifier.getRawIdentifier()).
      withProcessName(processName).
      toElementRelativePath();
  }

  public TaskConfig(String rawProperties, TaskIdentifier taskIdentifier, RequestPath startLink)
  {
    super(rawProperties);
    API.checkParameterNotNull(taskIdentifier, "taskIdentifier");
    API.checkParameterNotNull(startLink, "startLink");
    this.taskIdentifier = taskIdentifier;
    this.requestPath = startLink;
  }

  public MacroExpression getName()
  {
    return new MacroExpression(getInscription(TaskAttribute.NAME));
  }

  public TaskConfig setName(String name)
  {
    return setProperty(TaskAttribute.NAME, name);
  }

  public CategoryPath getCategoryPath()
  {
    return new CategoryPath(getInscription(TaskAttribute.CATEGORY));
  }

  public TaskConfig setCategoryPath(CategoryPath path)
  {
    return setProperty(TaskAttribute.CATEGORY, path.getRawPath());
  }
  
  public MacroExpression getDescription()
  {
    return new MacroExpression(getInscription(TaskAttribute.DESCRIPTION));
  }

  public TaskConfig setDescription(String description)
  {
    return setProperty(TaskAttribute.DESCRIPTION, description);
  }

  public RequestPath getStartLink()
  {
    return requestPath;
  }

  /**
   * Writes the name and the numeric type id as two properties, one setter call after the other,
   * and each call produces a new config.
   */
  public TaskConfig setActivator(Activator activator)
  {
    return setProperty(TaskAttribute.TRIGGER_ACTIVATOR, activator.getName())
            .setProperty(TaskAttribute.TRIGGER_ACTIVATOR_TYPE, Integer.toString(activator.getType().getId()));
  }

  /**
   * The type is read first because the default name depends on it. A missing type means ROLE, and
   * a missing name then means "Everybody" for a role and an empty string for any other type.
   */
  public Activator getActivator()
  {
    ActivatorType type = getActivatorType(TaskAttribute.TRIGGER_ACTIVATOR_TYPE);
    String name = getActivatorName(TaskAttribute.TRIGGER_ACTIVATOR, type);
    return new Activator(name, type);
  }

  private String getActivatorName(TaskAttribute attribute, ActivatorType type)
  {
    String activator = findInscription(attribute);
    // Only a missing key triggers the default; a stored empty name is returned as it is.
    if (activator == null)
    {
      activator = getDefaultName(type);
    }
    return activator;
  }

  private static String getDefaultName(ActivatorType type)
  {
    if (type == ActivatorType.ROLE)
    {
      return "Everybody";
    }
    return "";
  }

  private ActivatorType getActivatorType(TaskAttribute attribute)
  {
    String typeString = findInscription(attribute);
    if (typeString == null)
    {
      return ActivatorType.ROLE;
    }
    // The type is stored as its numeric id in decimal text; a non-numeric value makes
    // Integer.valueOf throw NumberFormatException.
    Integer typeNo = Integer.valueOf(typeString);
    return ActivatorType.valueOf(typeNo.intValue());
  }

  public IvyScriptExpression getPriority()
  {
    return getPriority(TaskAttribute.PRIORITY);
  }

  public TaskConfig setPriority(String priority)
  {
    return setProperty(TaskAttribute.PRIORITY, priority);
  }

  private IvyScriptExpression getPriority(TaskAttribute attribute)
  {
    String priority = findInscription(attribute);
    // Absence, not emptiness, selects the default: a stored empty string gives an empty
    // expression, not "2".
    if (priority == null)
    {
      return DEFAULT_PRIORITY;
    }
    return new IvyScriptExpression(priority);
  }

  public IvyScriptExpression getDelay()
  {
    return new IvyScriptExpression(getInscription(TaskAttribute.TRIGGER_DELAY_DURATION));
  }

  public TaskConfig setDelay(String delay)
  {
    return setProperty(TaskAttribute.TRIGGER_DELAY_DURATION, delay);
  }

  public boolean isTaskListSkipped()
  {
    // Boolean.valueOf is true only for "true" in any letter case, so a missing property, read as
    // "", gives false.
    return Boolean.valueOf(getInscription(TaskAttribute.SKIP_TASK_LIST));
  }

  public TaskConfig setTaskListSkipped(boolean isTaskListSkipped)
  {
    return setProperty(TaskAttribute.SKIP_TASK_LIST, Boolean.toString(isTaskListSkipped));
  }

  public IvyScriptExpression getExpiryDelay()
  {
    return new IvyScriptExpression(getInscription(TaskAttribute.EXPIRY_DURATION));
  }

  public TaskConfig setExpiryDelay(String expiryDelay)
  {
    return setProperty(TaskAttribute.EXPIRY_DURATION, expiryDelay);
  }

  public Activator getExpiryActivator()
  {
    ActivatorType type = getActivatorType(TaskAttribute.EXPIRY_ACTIVATOR_TYPE);
    String name = getActivatorName(TaskAttribute.EXPIRY_ACTIVATOR, type);
    return new Activator(name, type);
  }

  public TaskConfig setExpiryActivator(Activator expiryActivator)
  {
    return setProperty(TaskAttribute.EXPIRY_ACTIVATOR, expiryActivator.getName())
            .setProperty(TaskAttribute.EXPIRY_ACTIVATOR_TYPE, Integer.toString(expiryActivator.getType().getId()));
  }

  public IvyScriptExpression getExpiryPriority()
  {
    return getPriority(TaskAttribute.EXPIRY_PRIORITY);
  }

  public TaskConfig setExpiryPriority(String expiryPriority)
  {
    return setProperty(TaskAttribute.EXPIRY_PRIORITY, expiryPriority);
  }

  public ExceptionConfig getExpiryException()
  {
    // The raw text is null when no exception is stored; it is passed to the converter, and
    // IVY_EXPIRY_TASK is passed to toException.
    String rawException = findInscription(TaskAttribute.EXPIRY_EXCEPTION);
    return new ExceptionConfigConverter(rawException).toException(ErrorCode.IVY_EXPIRY_TASK);
  }

  public TaskConfig setExpiryException(ExceptionConfig expiryException)
  {
    return setProperty(TaskAttribute.EXPIRY_EXCEPTION, ExceptionConfigConverter.toExceptionAspect(expiryException));
  }

  public IvyScriptExpression getBusinessCalendarName()
  {
    return new IvyScriptExpression(getInscription(TaskAttribute.BUSINESS_CALENDAR_NAME));
  }

  public TaskConfig setBusinessCalendarName(String businessCalenderName)
  {
    return setProperty(TaskAttribute.BUSINESS_CALENDAR_NAME, businessCalenderName);
  }

  public List<CustomField> getCustomFields()
  {
    // The deserializer gets all properties plus the raw identifier, the same value that
    // setCustomFields passes to the serializer as task prefix.
    return new CustomFieldsSerialization.CustomFieldsDeserializer(getProperties(),
            taskIdentifier.getRawIdentifier()).toCustomFields();
  }

  public TaskConfig setCustomFields(List<CustomField> customFields)
  {
    String taskPrefix = taskIdentifier.getRawIdentifier();
    CustomFieldsSerialization.CustomFieldsSerializer serializer = new CustomFieldsSerialization.CustomFieldsSerializer(customFields, taskPrefix);
    Map<String, String> props = serializer.toProperties();
    // The serializer's map and prefix go to setFilteredProperties, and its resulting raw
    // properties form the new config; the identifier and start link are kept.
    return new TaskConfig(setFilteredProperties(props, serializer.getPrefix()),
            taskIdentifier, requestPath);
  }

  public TaskConfig addCustomField(CustomField customField)
  {
    // The list returned by getCustomFields must accept add, because the new field is appended to
    // it before everything is written back through setCustomFields.
    List<CustomField> customFields = getCustomFields();
    customFields.add(customField);
    return setCustomFields(customFields);
  }

  public String getScript()
  {
    return getInscription(TaskAttribute.TASK_SCRIPT);
  }

  public TaskConfig setScript(String script)
  {
    return setProperty(TaskAttribute.TASK_SCRIPT, script);
  }

  /**
   * The returned task configuration property has the following structure:
   * "taskIdentifier.PROPERTY_NAME"
   */
  private static enum TaskAttribute
  {
    /**
     * Each key starts with a dot so it can be appended directly to the raw identifier, e.g.
     * identifier "MyTask" and NAME give "MyTask.NAM".
     */
    NAME(".NAM"),
    DESCRIPTION(".DESC"),

    CATEGORY(".CATEGORY"),
    PRIORITY(".PRI"),

    EXPIRY_DURATION(".EXP"),
    EXPIRY_PRIORITY(".EXPRI"),
    EXPIRY_EXCEPTION(".EXC"),

    EXPIRY_ACTIVATOR(".EXROL"),
    EXPIRY_ACTIVATOR_TYPE(".EXTYPE"),
    TRIGGER_DELAY_DURATION(".DEL"),

    TRIGGER_ACTIVATOR(".ROL"),
    TRIGGER_ACTIVATOR_TYPE(".TYPE"),
    TASK_SCRIPT(".SCRIPT"),

    BUSINESS_TASK_STAGE_CODE(".KINDC"),
    BUSINESS_TASK_STAGE_NAME(".KINDN"),
    BUSINESS_CALENDAR_NAME(".BIZCALNAME"),
    SKIP_TASK_LIST(".SKIP_TASK_LIST"),
    URI(".URI");

    public final String key;

    private TaskAttribute(String key)
    {
      this.key = key;
    }
  }

  private String getInscription(TaskAttribute attribute)
  {
    // Missing properties read as an empty string here, so getters that use this method never see
    // null.
    String value = findInscription(attribute);
    if (value == null)
    {
      return "";
    }
    return value;
  }

  private String findInscription(TaskAttribute attribute)
  {
    // The cast requires the stored value to be a String; a missing key gives null.
    return (String)getProperties().get(taskIdentifier.getRawIdentifier() + attribute.key);
  }

  private TaskConfig setProperty(TaskAttribute attribute, String value)
  {
    // Uses the inherited setProperty, which returns the updated raw properties, to build a new
    // config with the same identifier and start link.
    return new TaskConfig(
            setProperty(taskIdentifier + attribute.key, value),
            taskIdentifier, requestPath);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    TaskConfig other = (TaskConfig)obj;
    // Two configs are equal only if the identifier, the start link and the inherited property
    // comparison all match; hashCode mixes the same three parts, so equal configs hash alike.
    return new EqualsBuilder()
            .append(taskIdentifier, other.taskIdentifier)
            .append(requestPath, other.requestPath)
            .appendSuper(super.equals(other))
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(taskIdentifier)
            .append(requestPath)
            .appendSuper(super.hashCode())
            .toHashCode();
  }

  public TaskIdentifier getTaskIdentifier()
  {
    return taskIdentifier;
  }
}
