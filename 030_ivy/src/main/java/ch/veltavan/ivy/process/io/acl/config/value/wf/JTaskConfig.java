/*
 * Maps a TaskConfig to and from a JSON object, handing each entry to a smaller adapter and nesting
 * the expiry settings in their own object. Writing omits values that equal the defaults of
 * TaskConfig.EMPTY or are otherwise empty, and returns nothing when no key was written. Reading
 * starts from the TaskConfig supplied through config, which must be set before toValue, applies
 * only the keys that are present, and returns nothing if the result is still empty. The expiry
 * error target is stored relative to the parent of the root process PID captured at construction.
 */
package ch.veltavan.ivy.process.io.acl.config.value.wf;

import ch.veltavan.ivy.process.acl.element.value.TaskConverter;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;
import ch.veltavan.ivy.process.io.acl.config.value.JIvyScriptExpression;
import ch.veltavan.ivy.process.io.acl.config.value.JMacroExpression;
import ch.veltavan.ivy.process.io.acl.config.value.JPid;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public class JTaskConfig implements JsonValueObjectAdapter<TaskConfig> {

  private static final boolean DEFAULT_SKIP_TASKLIST = false;

  /**
   * Parent of the element's root process PID; JPid uses it to write and read the expiry error
   * target relative to it.
   */
  private final PID rootPid;
  /**
   * Baseline for toValue, which takes a fresh TaskConfig from it on each call; if config was never
   * called, that call throws a NullPointerException.
   */
  private Supplier<TaskConfig> emptyTask;

  public JTaskConfig(NodeElement element) {
    this.rootPid = element.getRootProcess().getPid().getParent();
  }

  /**
   * Returns this so the call can be chained after the constructor.
   */
  public JTaskConfig config(Supplier<TaskConfig> emptyTask) {
    this.emptyTask = emptyTask;
    return this;
  }

  @Override
  public Optional<JsonNode> toJson(TaskConfig taskConfig) {
    if (taskConfig == null || taskConfig.isEmpty()) {
      return Optional.empty();
    }

    var jCase = new NodeWriter();

    new JMacroExpression().toJson(taskConfig.name())
      .ifPresent(jCase.field(Key.NAME)::write);

    new JMacroExpression().toJson(taskConfig.description())
      .ifPresent(jCase.field(Key.DESCRIPTION)::write);

    new JCategoryPath().toJson(taskConfig.category())
      .ifPresent(jCase.field(Key.CATEGORY)::write);

    // The responsible role is converted to an Activator first; toJsonActivator leaves it out when
    // it equals the default responsible of TaskConfig.EMPTY.
    toJsonActivator(TaskConverter.toActivator(taskConfig.responsible()))
      .ifPresent(jCase.field(Key.RESPONSIBLE)::write);

    toJsonPriority(taskConfig.priority())
      .ifPresent(jCase.field(Key.PRIORITY)::write);

    // Only true is written; when reading, a missing key leaves the baseline's value in place.
    if (taskConfig.isTaskListSkipped()) {
      jCase.set(Key.SKIP_TASKLIST, jCase.jNode.booleanNode(taskConfig.isTaskListSkipped()));
    }

    new JIvyScriptExpression().toJson(taskConfig.delay())
      .ifPresent(jCase.field(Key.DELAY)::write);

    new JIvyScriptExpression().toJson(taskConfig.businessCalendarName())
      .ifPresent(jCase.field(Key.CALENDAR)::write);

    toJsonExpiry(taskConfig)
      .ifPresent(jCase.field(Key.EXPIRY)::write);

    new JCustomFields().toJson(taskConfig.customFields())
      .ifPresent(jCase.field(Key.CUSTOM_FIELDS)::write);

    new JMultiText().toJson(taskConfig.script())
      .ifPresent(jCase.field(Key.CODE)::write);

    // Every key is optional, so a non-empty config whose values are all defaults can still produce
    // an empty object, which is reported as nothing.
    if (jCase.jNode.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(jCase.jNode);
  }

  @Override
  public Optional<TaskConfig> toValue(JsonNode jCase) {
    if (jCase == null || !jCase.isObject()) {
      return Optional.empty();
    }

    // Each step below keeps the config returned by its setter, so later keys build on earlier
    // ones.
    var config = emptyTask.get();

    Optional<String> name = new JMacroExpression().toValue(jCase.get(Key.NAME))
      .map(MacroExpression::getRawMacro);
    if (name.isPresent()) {
      config = config.setName(name.get());
    }

    Optional<String> description = new JMacroExpression().toValue(jCase.get(Key.DESCRIPTION))
      .map(MacroExpression::getRawMacro);
    if (description.isPresent()) {
      config = config.setDescription(description.get());
    }

    Optional<CategoryPath> category = new JCategoryPath().toValue(jCase.get(Key.CATEGORY));
    if (category.isPresent()) {
      config = config.categoryPath(category.get());
    }

    Optional<Activator> responsible = new JActivator().toValue(jCase.get(Key.RESPONSIBLE));
    if (responsible.isPresent()) {
      config = config.responsible(TaskConverter.toResponsible(responsible.get()));
    }

    var priority = new JPriority().toValue(jCase.get(Key.PRIORITY))
            .map(IvyScriptExpression::getRawExpression);
    if (priority.isPresent()) {
      config = config.setPriority(priority.get());
    }

    // A present key is converted with asBoolean, so it replaces the baseline's value whatever its
    // JSON type.
    var skip = Optional.ofNullable(jCase.get(Key.SKIP_TASKLIST))
      .map(JsonNode::asBoolean);
    if (skip.isPresent()) {
      config = config.taskListSkipped(skip.get());
    }

    // The calendar is read as plain text and wrapped with IvyScriptExpression.script, while
    // writing goes through JIvyScriptExpression.
    var calendar = Optional.ofNullable(jCase.get(Key.CALENDAR))
            .map(JsonNode::asText);
    if (calendar.isPresent()) {
      config = config.businessCalendarName(IvyScriptExpression.script(calendar.get()));
    }

    var delay = new JIvyScriptExpression().toValue(jCase.get(Key.DELAY))
            .map(IvyScriptExpression::getRawExpression);
    if (delay.isPresent()) {
      config = config.setDelay(delay.get());
    }

    config = toExpiryTask(jCase.get(Key.EXPIRY), config);

    Optional<List<CustomField>> fields = new JCustomFields().toValue(jCase.get(Key.CUSTOM_FIELDS));
    if (fields.isPresent()) {
      config = config.customFields(fields.get());
    }

    var postConstruct = new JMultiText().toValue(jCase.get(Key.CODE));
    if (postConstruct.isPresent()) {
      config = config.script(postConstruct.get());
    }

    // The supplied baseline may itself be non-empty, in which case even an empty JSON object
    // yields a config.
    if (config.isEmpty()) {
      return Optional.empty(); // we ignore to store an empty task
    }
    return Optional.of(config);
  }

  /**
   * Builds the nested expiry object from timeout, error target, responsible and priority, skipping
   * defaults the same way as the top level; an object with no keys gives no expiry entry.
   */
  private Optional<JsonNode> toJsonExpiry(TaskConfig task) {
    var expiry = new NodeWriter();

    new JIvyScriptExpression().toJson(task.expiryDelay())
            .ifPresent(expiry.field(Key.TIMEOUT)::write);

    // A null error target is left out. expiryException() itself must not be null.
    Optional.ofNullable(task.expiryException().getTarget())
      .flatMap(errorPID -> new JPid(this.rootPid).toJson(errorPID))
      .ifPresent(expiry.field(Key.ERROR)::write);

    toJsonActivator(TaskConverter.toActivator(task.expiryResponsible()))
      .ifPresent(expiry.field(Key.RESPONSIBLE)::write);

    toJsonPriority(task.expiryPriority())
      .ifPresent(expiry.field(Key.PRIORITY)::write);

    if (expiry.jNode.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(expiry.jNode);
  }

  private TaskConfig toExpiryTask(JsonNode expiry, TaskConfig config) {
    // A missing or non-object expiry node leaves the config as it was.
    if (expiry == null || !expiry.isObject()) {
      return config;
    }
    // The timeout is taken as raw text, unlike the delay, which goes through JIvyScriptExpression.
    var delay = Optional.ofNullable(expiry.get(Key.TIMEOUT))
      .map(JsonNode::asText);
    if (delay.isPresent()) {
      config = config.setExpiryDelay(delay.get());
    }
    Optional<PID> errorStart = new JPid(this.rootPid).toValue(expiry.get(Key.ERROR));
    if (errorStart.isPresent()) {
      // The error code is always IVY_EXPIRY_TASK; only the target PID comes from the JSON.
      config = config.expiryException(new ExceptionConfig(errorStart.get(), ErrorCode.IVY_EXPIRY_TASK));
    }
    Optional<Activator> responsible = new JActivator().toValue(expiry.get(Key.RESPONSIBLE));
    if (responsible.isPresent()) {
      config = config.setExpiryResponsible(TaskConverter.toResponsible(responsible.get()));
    }
    var priority = new JPriority().toValue(expiry.get(Key.PRIORITY))
            .map(IvyScriptExpression::getRawExpression);
    if (priority.isPresent()) {
      config = config.setExpiryPriority(priority.get());
    }
    return config;
  }

  private static Optional<JsonNode> toJsonPriority(IvyScriptExpression prio) {
    // A priority equal to the TaskConfig.EMPTY default is left out; any other goes through
    // JPriority, which also drops null or empty expressions.
    if (TaskConfig.EMPTY.priority().equals(prio)) {
      return Optional.empty();
    }
    return new JPriority().toJson(prio);
  }

  private Optional<JsonNode> toJsonActivator(Activator activator) {
    // The default responsible is converted the same way the callers convert theirs, so equal
    // values match.
    if (TaskConverter.toActivator(TaskConfig.EMPTY.responsible()).equals(activator)) {
      return Optional.empty();
    }
    return new JActivator().toJson(activator);
  }

  @SuppressWarnings("hiding")
  public interface Key {
    String NAME = "name";
    String DESCRIPTION = "description";
    String CATEGORY = "category";
    String RESPONSIBLE = "responsible";
    String PRIORITY = "priority";
    String SKIP_TASKLIST = "skipTasklist";
    String CALENDAR = "calendar";
    String DELAY = "delay";
    String EXPIRY = "expiry";
    String TIMEOUT = "timeout";
    String ERROR = "error";
    String CUSTOM_FIELDS = "customFields";
    String CODE = "code";
  }

}
