/*
 * Converts one task's settings between flat property text and a TaskConfig. Reading parses the
 * text into a map and fills TaskConfig.empty with values found under the task's raw identifier
 * plus a key suffix. Writing builds the same keys from the config and serializes them.
 * Responsibles are stored as a name plus a numeric activator type via toActivator and
 * toResponsible. The expiry exception is stored as an aspect through ExceptionConfigConverter, and
 * custom fields go through CustomFieldsSerialization under the same prefix.
 */
package ch.veltavan.ivy.process.acl.element.value;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;
import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.process.model.element.value.task.ActivatorType;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.process.model.element.value.task.ResponsibleType;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TaskConverter {

  /**
   * Delimits the link name that extractTaskIdentifier pulls out of a raw out-link.
   */
  private static final String QUOTE = "\"";

  /**
   * Reads the raw task properties, keyed "taskIdentifier.KEY" (e.g. "TaskA.NAM"); a missing key
   * keeps the value of {@link TaskConfig#empty(TaskIdentifier)}.
   */
  public TaskConfig createForSingleTask(String rawTaskProperties, TaskIdentifier identifier) {
    // If a key occurs twice among the inscriptions, the later put replaces the earlier value.
    Map<String, String> props = new HashMap<>();
    new PropertyBasedValueObject(rawTaskProperties).getInscriptions()
            .forEach(entry -> props.put(entry.getKey(), entry.getValue()));
    String prefix = identifier.getRawIdentifier();
    // Missing and empty values both fall back: priorities to "2", other texts to "". The skip flag
    // is true only for the text "true" in any case; missing means false.
    var config = TaskConfig.empty(identifier)
            .setName(get(props, prefix, Key.NAME, ""))
            .setDescription(get(props, prefix, Key.DESCRIPTION, ""))
            .categoryPath(new CategoryPath(get(props, prefix, Key.CATEGORY, "")))
            .responsible(toResponsible(props.get(prefix + Key.ACTIVATOR), props.get(prefix + Key.ACTIVATOR_TYPE)))
            .setPriority(get(props, prefix, Key.PRIORITY, "2"))
            .setDelay(get(props, prefix, Key.DELAY, ""))
            .taskListSkipped(Boolean.parseBoolean(props.get(prefix + Key.SKIP_TASK_LIST)))
            .setExpiryDelay(get(props, prefix, Key.EXPIRY, ""))
            .setExpiryResponsible(toResponsible(props.get(prefix + Key.EXPIRY_ACTIVATOR), props.get(prefix + Key.EXPIRY_ACTIVATOR_TYPE)))
            .setExpiryPriority(get(props, prefix, Key.EXPIRY_PRIORITY, "2"))
            .expiryException(new ExceptionConfigConverter(props.get(prefix + Key.EXPIRY_EXCEPTION)).toException(ErrorCode.IVY_EXPIRY_TASK))
            .customFields(new CustomFieldsSerialization.CustomFieldsDeserializer(props, prefix).toCustomFields())
            .script(get(props, prefix, Key.SCRIPT, ""));
    // The calendar is set whenever its key exists, even with an empty value; only a missing key
    // leaves the calendar that TaskConfig.empty gave.
    String calendar = props.get(prefix + Key.BUSINESS_CALENDAR);
    if (calendar != null) {
      config = config.businessCalendarName(IvyScriptExpression.script(calendar));
    }
    return config;
  }

  /**
   * Writes the task config in the raw property form that {@link #createForSingleTask} reads.
   */
  public static String toRawProperties(TaskConfig config) {
    String prefix = config.identifier().getRawIdentifier();
    Map<String, String> props = new HashMap<>();
    props.put(prefix + Key.NAME, config.name().getRawMacro());
    props.put(prefix + Key.DESCRIPTION, config.description().getRawMacro());
    props.put(prefix + Key.CATEGORY, config.category().getRawPath());
    putResponsible(props, prefix + Key.ACTIVATOR, prefix + Key.ACTIVATOR_TYPE, config.responsible());
    props.put(prefix + Key.PRIORITY, config.priority().getRawExpression());
    props.put(prefix + Key.DELAY, config.delay().getRawExpression());
    // Writes "" rather than "false"; parseBoolean reads both as false.
    props.put(prefix + Key.SKIP_TASK_LIST, config.isTaskListSkipped() ? "true" : "");
    props.put(prefix + Key.EXPIRY, config.expiryDelay().getRawExpression());
    putResponsible(props, prefix + Key.EXPIRY_ACTIVATOR, prefix + Key.EXPIRY_ACTIVATOR_TYPE, config.expiryResponsible());
    props.put(prefix + Key.EXPIRY_PRIORITY, config.expiryPriority().getRawExpression());
    props.put(prefix + Key.EXPIRY_EXCEPTION, ExceptionConfigConverter.toExceptionAspect(config.expiryException()));
    // Always written, so reading this output back always takes the calendar branch in
    // createForSingleTask.
    props.put(prefix + Key.BUSINESS_CALENDAR, config.businessCalendarName().getRawExpression());
    props.put(prefix + Key.SCRIPT, config.script());
    // Added last, so a custom-field key equal to one written above would replace that value.
    props.putAll(new CustomFieldsSerialization.CustomFieldsSerializer(config.customFields(), prefix).toProperties());
    var properties = new java.util.Properties();
    // Properties rejects null values, so nulls from the getters are stored as "".
    props.forEach((key, value) -> properties.setProperty(key, StringUtils.defaultString(value)));
    return PropertyBasedValueObject.saveProperties(properties);
  }

  private static String get(Map<String, String> props, String prefix, String key, String defaultValue) {
    return StringUtils.defaultIfEmpty(props.get(prefix + key), defaultValue);
  }

  /**
   * A missing type means a role; a missing role name means Everybody.
   */
  private static Responsible toResponsible(String name, String rawType) {
    // A present type must be an integer, surrounding spaces allowed; other text makes parseInt
    // throw NumberFormatException.
    ActivatorType type = rawType == null ? ActivatorType.ROLE : ActivatorType.valueOf(Integer.parseInt(rawType.trim()));
    return toResponsible(new Activator(StringUtils.defaultString(name), type));
  }

  /**
   * A role activator names one role, or several separated by ','; an empty one means Everybody.
   */
  public static Responsible toResponsible(Activator activator) {
    String name = activator.getName();
    if (activator.getType() == ActivatorType.DELETE_TASK) {
      return Responsible.deleteTask();
    }
    if (activator.getType() == ActivatorType.ROLE_FROM_ATTRIBUTE) {
      return Responsible.forScriptRole(name);
    }
    if (activator.getType() == ActivatorType.USER_FROM_ATTRIBUTE) {
      return Responsible.forScriptUser(name);
    }
    // Every type not matched above lands here as roles; "A,B" gives roles "A" and "B", with no
    // trimming of spaces around the commas.
    return Responsible.forRoles(StringUtils.isEmpty(name) ? new String[] {TaskConfig.EVERYBODY} : name.split(","));
  }

  public static Activator toActivator(Responsible responsible) {
    // MEMBERS_FROM_ATTRIBUTE shares the ROLE_FROM_ATTRIBUTE type, so after a write and read it
    // comes back as forScriptRole.
    ActivatorType type = switch (responsible.type()) {
      case DELETE_TASK -> ActivatorType.DELETE_TASK;
      case ROLE_FROM_ATTRIBUTE, MEMBERS_FROM_ATTRIBUTE -> ActivatorType.ROLE_FROM_ATTRIBUTE;
      case USER_FROM_ATTRIBUTE -> ActivatorType.USER_FROM_ATTRIBUTE;
      case ROLES -> ActivatorType.ROLE;
    };
    // Roles are joined with ',', matching the split in toResponsible; a null script is written as
    // "".
    String name = responsible.type() == ResponsibleType.ROLES
            ? String.join(",", responsible.roles())
            : StringUtils.defaultString(responsible.script());
    return new Activator(name, type);
  }

  private static void putResponsible(Map<String, String> props, String nameKey, String typeKey, Responsible responsible) {
    Activator activator = toActivator(responsible);
    props.put(nameKey, activator.getName());
    // The type is stored as its numeric id, which toResponsible(String, String) parses back.
    props.put(typeKey, Integer.toString(activator.getType().getId()));
  }

  public static TaskIdentifier extractTaskIdentifier(String rawOutLink) {
    // Takes the text between the first two quotes, so a link holding "TaskA.ivp" in quotes gives
    // TaskA.ivp; with no quote pair or a blank result, null is returned.
    var rawTaskLinkIvp = StringUtils.substringBetween(rawOutLink, QUOTE, QUOTE);
    if (StringUtils.isBlank(rawTaskLinkIvp)) {
      return null;
    }
    return TaskIdentifier.createFromLinkName(rawTaskLinkIvp);
  }

  /**
   * The suffixes of the raw task property keys.
   */
  private interface Key {
    String NAME = ".NAM";
    String DESCRIPTION = ".DESC";
    String CATEGORY = ".CATEGORY";
    String PRIORITY = ".PRI";
    String EXPIRY = ".EXP";
    String EXPIRY_PRIORITY = ".EXPRI";
    String EXPIRY_EXCEPTION = ".EXC";
    String EXPIRY_ACTIVATOR = ".EXROL";
    String EXPIRY_ACTIVATOR_TYPE = ".EXTYPE";
    String DELAY = ".DEL";
    String ACTIVATOR = ".ROL";
    String ACTIVATOR_TYPE = ".TYPE";
    String SCRIPT = ".SCRIPT";
    String BUSINESS_CALENDAR = ".BIZCALNAME";
    String SKIP_TASK_LIST = ".SKIP_TASK_LIST";
  }

}
