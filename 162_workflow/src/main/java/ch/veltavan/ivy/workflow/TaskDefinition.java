package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldDefinition;
import ch.veltavan.ivy.workflow.internal.localized.SimpleLocalizedStrings;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines the configuration when creating new tasks
 */
public class TaskDefinition {
  /**
   * String-like fields start non-empty-safe and their setters reject null, so their getters never
   * return null.
   */
  private ILocalizedStrings name = SimpleLocalizedStrings.EMPTY;
  private ILocalizedStrings description = SimpleLocalizedStrings.EMPTY;
  private String startRequestPath = "";
  private WorkflowPriority priority = WorkflowPriority.NORMAL;
  /**
   * Boxed so that null means "never set", distinct from an explicit 0. applyExpiryConfiguration
   * depends on this.
   */
  private Long expiryPeriodInMs;
  private long delayPeriodInMs;
  /**
   * Defaults to a single "Everybody" entry. Passing null or only blank values replaces it with an
   * empty list.
   */
  private List<String> responsibles = List.of("Everybody");
  private List<String> expiryResponsibles = List.of();
  private String expiryStartTaskElementPid;
  /**
   * Has no default; stays null until setExpiryPriority is called.
   */
  private WorkflowPriority expiryPriority;
  private boolean isAutoStartTask;
  private boolean isOfflineTask;
  private IntermediateEventDefinition intermediateEventDefinition;
  private String categoryPath = "";
  private String businessCalendar;
  /**
   * Entries only accumulate. Setting the same name twice adds two definitions.
   */
  private final List<CustomFieldDefinition> customFields = new ArrayList<>();
  /**
   * A no-op by default, so it can be invoked without a null check. The setter does not check for
   * null.
   */
  private Consumer<ITask> creationListener = task -> {};

  /**
   * Returns the name of the task.
   *
   * @return Name of last created task
   */
  public ILocalizedStrings getName() {
    return name;
  }

  /**
   * Sets the name of the task.
   * <p>
   * This name is localized if it starts with "#" and its remaining string is available as key in the properties file.
   * Similar to {@link TaskDefinition#setDescription(String)} and {@link TaskDefinition#setResponsibles(String)}.
   *
   * @param name of this task.
   */
  public void setName(String name) {
    API.checkParameterNotNull(name, "name");
    this.name = new SimpleLocalizedStrings(name);
  }

  /**
   * Sets the name of the task.
   * <p>The Name is localized. Similar to {@link TaskDefinition#setDescription(String)}.</p>
   *
   * @param name of this task, must not be {@code null}.
   */
  public void setName(ILocalizedStrings name) {
    API.checkParameterNotNull(name, "name");
    this.name = name;
  }

  /**
   * Get the description of this task.
   *
   * @return description
   */
  public ILocalizedStrings getDescription() {
    return description;
  }

  /**
   * Sets the description of the task.
   * <p>
   * This description is localized if it starts with "#" and its remaining string is available as key in the properties file.
   * Similar to {@link TaskDefinition#setName(String)} and {@link TaskDefinition#setResponsibles(String)}.
   *
   * @param description description of this task.
   */
  public void setDescription(String description) {
    API.checkParameterNotNull(description, "description");
    this.description = new SimpleLocalizedStrings(description);
  }

  /**
   * Sets the description of the task.
   * <p>
   * The description is localized. Similar to {@link TaskDefinition#setName(String)}.
   *
   * @param description of this task, must not be {@code null}
   */
  public void setDescription(ILocalizedStrings description) {
    API.checkParameterNotNull(description, "description");
    this.description = description;
  }

  /**
   * Returns the request path which triggers this task. <br>
   * e.g. "101351BE303259FD/18585BB77C1FE9C9/1.ivp"
   *
   * @return request path
   */
  public String getStartRequestPath() {
    return startRequestPath;
  }

  /**
   * Sets the request path which triggers this task. E.g. "101351BE303259FD/18585BB77C1FE9C9/1.ivp"
   * <p>
   * The original request path will be shown in outdated tasks instead of the --- to make tests and trouble shooting easier.
   *
   * @param startRequestPath the request path which will be associated with this task.
   */
  public void setStartRequestPath(String startRequestPath) {
    API.checkParameterNotNull(startRequestPath, "startRequestPath");
    this.startRequestPath = startRequestPath;
  }

  /**
   * Get the priority of the task.
   *
   * @return Priority of task
   */
  public WorkflowPriority getPriority() {
    return priority;
  }

  /**
   * Sets the priority of the task.
   *
   * @param _priority of this task, must not be {@code null}
   */
  public void setPriority(WorkflowPriority _priority) {
    API.checkParameterNotNull(_priority, "_priority");
    priority = _priority;
  }

  /**
   * Check if the expiry period was set on this task.
   *
   * @return True if expiry period was set, otherwise false
   */
  public boolean applyExpiryConfiguration() {
    // True once setExpiryPeriod was called with any value, even 0 or a negative one. Only the
    // untouched default gives false.
    if (expiryPeriodInMs != null) {
      return true;
    }
    return false;
  }

  /**
   * Get the expiry period
   *
   * @return Expiry period in ms (can be 0)
   */
  public long getExpiryPeriod() {
    // Returns 0 both when unset and when set to 0; applyExpiryConfiguration tells the two apart.
    if (expiryPeriodInMs == null) {
      return 0;
    }
    return expiryPeriodInMs;
  }

  /**
   * Set the expiry period, in negative value, expiry is disabled.
   *
   * @param expiryPeriod in ms (0 disables this feature)
   */
  public void setExpiryPeriod(long expiryPeriod) {
    // Negative values are clamped to 0 but still count as configured. For example,
    // setExpiryPeriod(-5) gives getExpiryPeriod() 0 and applyExpiryConfiguration() true.
    if (expiryPeriod < 0) {
      expiryPeriodInMs = 0L;
    } else {
      expiryPeriodInMs = expiryPeriod;
    }
  }

  /**
   * Sets the priority of the task if an expiry occurs.
   *
   * @param expiryPriority of this task, must not be {@code null}
   */
  public void setExpiryPriority(WorkflowPriority expiryPriority) {
    API.checkParameterNotNull(expiryPriority, "expiryPriority");
    this.expiryPriority = expiryPriority;
  }

  /**
   * Get the priority of the task if an expiry occurs.
   *
   * @return The workflow priority or null, if none is set
   */
  public WorkflowPriority getExpiryPriority() {
    return expiryPriority;
  }

  /**
   * Get the delay period
   *
   * @return Delay period in ms
   */
  public long getDelayPeriod() {
    return delayPeriodInMs;
  }

  /**
   * Set the delay period
   *
   * @param delayPeriod in ms
   */
  public void setDelayPeriod(long delayPeriod) {
    // Negative values are clamped to 0, the same as the default.
    if (delayPeriod < 0) {
      delayPeriodInMs = 0L;
    } else {
      delayPeriodInMs = delayPeriod;
    }
  }

  /**
   * Returns all responsibles that were set to the task.
   *
   * @return Responsibles as format like "MyUser", "#MyRole".
   */
  public List<String> getResponsibles() {
    return responsibles;
  }

  /**
   * Sets the responsible of this task.
   *
   * @param responsible Responsible like "MyUser", "#role" (could also be null)
   */
  public void setResponsibles(String responsible) {
    // Yields an empty list for null, blank, "#null" or "#" followed only by blanks. For example,
    // "#Manager" gives ["#Manager"] and "#  " gives [].
    if (isValidResponsible(responsible) && isValidUserResponsible(responsible)) {
      setResponsibles(List.of(responsible));
    } else {
      setResponsibles(List.of());
    }
  }

  /**
   * Sets the responsibles of this task.
   *
   * @param responsibles (could be null)
   */
  public void setResponsibles(List<String> responsibles) {
    if (responsibles == null) {
      this.responsibles = List.of();
    } else {
      // Drops only null and blank entries, so "#null" or "#" pass here, unlike in the single-value
      // setter. toList() gives an unmodifiable copy, so later changes to the caller's list do not
      // show through.
      this.responsibles = responsibles.stream().filter(this::isValidResponsible).toList();
    }
  }

  /**
   * Returns all responsibles for expiry that were set to the task.
   *
   * @return Expiry responsibles as format like "MyUser", "#MyRole".
   */
  public List<String> getExpiryResponsibles() {
    return expiryResponsibles;
  }

  /**
   * Sets the responsible as the expiry responsible of this task.
   *
   * @param expiryResponsible Responsible like "MyUser", "#role" (could also be null)
   */
  public void setExpiryResponsibles(String expiryResponsible) {
    // Same rules as setResponsibles(String): null, blank, "#null" or a blank role name give an
    // empty list.
    if (isValidResponsible(expiryResponsible) && isValidUserResponsible(expiryResponsible)) {
      setExpiryResponsibles(List.of(expiryResponsible));
    } else {
      setExpiryResponsibles(List.of());
    }
  }

  /**
   * Sets the expiry responsibles of this task.
   *
   * @param expiryResponsibles (could be null)
   */
  public void setExpiryResponsibles(List<String> expiryResponsibles) {
    if (expiryResponsibles == null) {
      this.expiryResponsibles = List.of();
    } else {
      // Same filtering as setResponsibles(List): only null and blank entries are dropped.
      this.expiryResponsibles = expiryResponsibles.stream().filter(this::isValidResponsible).toList();
    }
  }

  private boolean isValidResponsible(String responsible) {
    if (responsible == null) {
      return false;
    }
    if (responsible.isBlank()) {
      return false;
    }
    return true;
  }

  /**
   * Expects a non-null value, so it must run after isValidResponsible. A "#" entry is checked
   * without the "#", and "#null" is rejected literally.
   */
  private boolean isValidUserResponsible(String responsible) {
    if (responsible.startsWith("#")) {
      if ("#null".equals(responsible)) {
        return false;
      }
      return isValidResponsible(responsible.substring(1));
    }
    return true;
  }

  /**
   * Set the expiry start task element pid. If null the associated task is
   * killed. If it was set to the intermediate event element pid it will call
   * the intermediate event.
   *
   * @param expiryStartTaskElementPid Expiry start element pid (could also be
   *          null)
   */
  public void setExpiryStartTaskElementPid(String expiryStartTaskElementPid) {
    // No check; null is stored as given.
    this.expiryStartTaskElementPid = expiryStartTaskElementPid;
  }

  /**
   * Get the expiry start task element pid
   *
   * @return Expiry start element pid (can be null)
   */
  public String getExpiryStartTaskElementPid() {
    return expiryStartTaskElementPid;
  }

  /**
   * Returns if this is an autostart task
   *
   * @return is autostart task
   */
  public boolean isAutoStartTask() {
    return isAutoStartTask;
  }

  /**
   * Sets if this is an autostart task.
   *
   * @param isAutoStartTask
   */
  public void setAutoStartTask(boolean isAutoStartTask) {
    this.isAutoStartTask = isAutoStartTask;
  }

  /**
   * Returns the categoryPath of the task.
   *
   * @return categoryPath of task
   */
  public String getCategoryPath() {
    return categoryPath;
  }

  /**
   * Sets the category path of the task.
   *
   * @param categoryPath of this task, must not be {@code null}
   */
  public void setCategoryPath(String categoryPath) {
    API.checkParameterNotNull(categoryPath, "categoryPath");
    this.categoryPath = categoryPath;
  }

  /**
   * Sets a custom field.
   *
   * @param name the name of the custom field
   * @param type the type of the custom field
   * @param value the value of the custom field
   */
  public void setCustomField(String name, CustomFieldType type, Object value) {
    // No checks on name, type or value; they are stored as given and appended to the list.
    customFields.add(new CustomFieldDefinition(name, type, value));
  }

  /**
   * Returns the custom fields.
   *
   * @return customFields
   */
  public List<CustomFieldDefinition> getCustomFields() {
    // A read-only view, not a copy, so it reflects later setCustomField calls.
    return Collections.unmodifiableList(customFields);
  }

  /**
   * Returns the {@link IntermediateEventDefinition} of the task.
   * 
   * @return {@link IntermediateEventDefinition} definition
   */
  public IntermediateEventDefinition getIntermediateEventDefinition() {
    return intermediateEventDefinition;
  }

  /**
   * Sets the {@link IntermediateEventDefinition} definition.
   * @param intermediateEventDefinition
   */
  public void setIntermediateEventDefinition(IntermediateEventDefinition intermediateEventDefinition) {
	// No null check; the getter returns null until this is set.
	this.intermediateEventDefinition = intermediateEventDefinition;
  }

  /**
   * Returns the business calendar's (configuration variable) UUID that is used to calculate working time for this task.
   * The task's expiry timestamp is calculated with the business calendar configured by Variables.Task.WorkTime.GlobalDefaultBusinessCalendarId.
   *
   * @return businessCalendar returns null if no calendar UUID is configured while creating the TaskDefinition.
   */
  public String getBusinessCalendar() {
    return businessCalendar;
  }

  /**
   * Sets the business calendar's (configuration variable) ID that is used to calculate working time for this task.
   * <p>
   * Set {@code null} to use the default configured by Variables.Task.WorkTime.GlobalDefaultBusinessCalendarId.
   *
   * @param businessCalendar of this task (UUID of the according business calendar configuration variable
   */
  public void setBusinessCalendar(String businessCalendar) {
    // Blank values become null, so "" and "  " both select the default calendar.
    if (StringUtils.isBlank(businessCalendar)) {
      businessCalendar = null;
    }
    this.businessCalendar = businessCalendar;
  }

  /**
   * Returns {@code true} if the task will be started offline
   * 
   * @return {@code true} if the task will be started offline
   * @see ITaskQuery#filterOfflineTasks()
   */
  public boolean isOfflineTask() {
    return isOfflineTask;
  }

  /**
   * Sets if the task will be started as an offline task
   * 
   * @param isOfflineTask define if task will be started offline
   */
  public void setOfflineTask(boolean isOfflineTask) {
    this.isOfflineTask = isOfflineTask;
  }

  /**
   * Returns a listener that will be executed after the task is created.
   * 
   * @return listener
   */
  public Consumer<ITask> getCreationListener() {
    return creationListener;
  }
  
  /**
   * Sets a listener that will be executed after the task was created.
   * 
   * @see #getCreationListener()
   * @param creationListener to use
   */
  public void setCreationListener(Consumer<ITask> creationListener) {
    // No null check, so the no-op default can be replaced by null.
    this.creationListener = creationListener;
  }
  
}
