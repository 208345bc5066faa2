package ch.veltavan.ivy.workflow;

import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldDefinition;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines and describes the update fields of a task.
 */
public class TaskUpdateDefinition
{

  /**
   * Each Field records whether a setter ran. Fields never set are left out of the update, and
   * setting null still counts as a change.
   */
  private final Field<ILocalizedStrings> name = new Field<>();
  private final Field<String> categoryPath = new Field<>();
  private final Field<ILocalizedStrings> description = new Field<>();
  private final Field<String> kindCode = new Field<>();
  private final Field<String> kindName = new Field<>();
  private final Field<Date> businessMilestoneTimestamp = new Field<>();
  private final Field<String> businessCalendar = new Field<>();
  private final Field<WorkflowPriority> priority = new Field<>();
  private final Field<Date> expiryTimestamp = new Field<>();
  private final Field<String[]> expiryResponsible = new Field<>();
  private final Field<WorkflowPriority> expiryPriority = new Field<>();
  private final Field<String> expiryStartTaskElementPid = new Field<>();
  /**
   * Custom fields are appended in call order. The same name may appear more than once.
   */
  private final List<CustomFieldDefinition> customFields = new ArrayList<>();
  /**
   * Starts as a no-op, so the listener can be called without having been set.
   */
  private Consumer<ITask> creationListener = (t) -> {};


  /**
   * sets the task name
   */
  public void setName(ILocalizedStrings val)
  {
    name.setValue(val);
  }

  /**
   * sets the task category path; e.g. /a/path/to/myCategory
   */
  public void setCategoryPath(String val)
  {
    categoryPath.setValue(val);
  }

  /**
   * sets the task description
   */
  public void setDescription(ILocalizedStrings val)
  {
    description.setValue(val);
  }

  /**
   * sets the kind code of this task: Uniquely  identifies a task (within the workflow system), not shown to the user.
   */
  public void setKindCode(String code)
  {
    kindCode.setValue(code);
  }

  /**
   * sets the kind name of this task: This is the name shown to the user (localizable).
   */
  public void setKindName(String name)
  {
    kindName.setValue(name);
  }

  /**
   * @param date the date on which the business milestone will passed, e.g. the end of an applications' storage period.
   */
  public void setBusinessMilestoneTimestamp(Date date)
  {
    businessMilestoneTimestamp.setValue(date);
  }

  /**
   * @param value a business calendar ID to calculate startDate and expiryDate from
   */
  public void setBusinessCalendar(String value)
  {
    // Null, empty and whitespace-only IDs are all stored as null. The field is still marked
    // changed, so the update clears the calendar.
    if (StringUtils.isBlank(value))
    {
      value = null;
    }
    businessCalendar.setValue(value);
  }

  /**
   * sets the task priority
   */
  public void setPriority(WorkflowPriority prio)
  {
    priority.setValue(prio);
  }

  /**
   * sets the duration in milliseconds until the expiry of this task
   */
  public void setExpiryPeriod(long period)
  {
    // The expiry is fixed when this is called, not when the update runs. Example: a period of
    // 3600000 gives one hour after this call. A negative period gives a time in the past, and the
    // sum is plain long arithmetic.
    expiryTimestamp.setValue(new Date(new Date().getTime()+period));
  }

  /**
   * sets the expiry responsible to securityMember. <br>
   * For what a responsible is see {@link ch.veltavan.ivy.workflow.task.ITaskResponsible}
   */
  public void setExpiryResponsibles(String securityMember)
  {
    // Wraps the member in a one-element array, replacing any earlier responsibles. A null member
    // gives an array holding null.
    expiryResponsible.setValue(new String[] { securityMember });
  }

  /**
   * sets  the expiry responsibles to new securityMembers. Removes all responsible that where added before. <br>
   * For what a responsible is see {@link ch.veltavan.ivy.workflow.task.ITaskResponsible}
   */
  public void setExpiryResponsibles(String[] securityMembers)
  {
    expiryResponsible.setValue(securityMembers);
  }

  /**
   * sets the new priority after the initial expiryPeriod has passed.
   * @see ITaskDefinition.getExpiryPriority()
   */
  public void setExpiryPriority(WorkflowPriority prio)
  {
    expiryPriority.setValue(prio);
  }

  /**
   * sets the super task element that will be started on task expiry.
   * @see ITaskDefinition.getExpiryStartTaskElementPid()
   */
  public void setExpiryStartTaskElementPid(String elementPid)
  {
    // A null pid, or one starting with ">>", is ignored. The field then keeps its previous value
    // and changed flag.
    if ((elementPid!=null) && (!elementPid.startsWith(">>")))
    {
      expiryStartTaskElementPid.setValue(elementPid);
    }
  }

  /**
   * sets the custom field value
   */
  public void setCustomField(String name, CustomFieldType type, Object value)
  {
    // Each call adds a new entry. Repeating a name does not replace the earlier value.
    customFields.add(new CustomFieldDefinition(name, type, value));
  }

  /**
   * @see #setName(ILocalizedStrings)
   */
  public Field<ILocalizedStrings> getName()
  {
    return name;
  }

  /**
   * @see #setCategoryPath(String)
   */
  public Field<String> getCategoryPath()
  {
    return categoryPath;
  }

  /**
   * @see #setDescription(ILocalizedStrings)
   */
  public Field<ILocalizedStrings> getDescription()
  {
    return description;
  }

  /**
   * @see #setKindCode(String)
   */
  public Field<String> getKindCode()
  {
    return kindCode;
  }

  /**
   * @see #setKindName(String)
   */
  public Field<String> getKindName()
  {
    return kindName;
  }

  /**
   * @see #setBusinessMilestoneTimestamp(java.util.Date)
   */
  public Field<Date> getBusinessMilestoneTimestamp()
  {
    return businessMilestoneTimestamp;
  }

  /**
   * @see #setBusinessCalendar(String)
   */
  public Field<String> getBusinessCalendar()
  {
    return businessCalendar;
  }

  /**
   * @see #setPriority(WorkflowPriority)
   */
  public Field<WorkflowPriority> getPriority()
  {
    return priority;
  }

  /**
   * @see #setExpiryPeriod(long)
   */
  public Field<Date> getExpiryTimestamp()
  {
    return expiryTimestamp;
  }

  /**
   * @see #setExpiryResponsibles(String)
   */
  public Field<String[]> getExpiryResponsible()
  {
    return expiryResponsible;
  }

  /**
   * @see #setExpiryPriority(WorkflowPriority)
   */
  public Field<WorkflowPriority> getExpiryPriority()
  {
    return expiryPriority;
  }

  /**
   * @see #setExpiryStartTaskElementPid(String)
   */
  public Field<String> getExpiryStartTaskElementPid()
  {
    return expiryStartTaskElementPid;
  }

  /**
   * @return the creationListener that is notified after the task was updated.
   */
  public Consumer<ITask> getCreationListener()
  {
    return creationListener;
  }

  /**
   * sets the creationListener that is notified after the task was updated.
   * @param creationListener
   */
  public void setCreationListener(Consumer<ITask> creationListener)
  {
    this.creationListener = creationListener;
  }

  /**
   * @return custom field definitions
   */
  public List<CustomFieldDefinition> getCustomFields()
  {
    // Read-only view of the live list, so later setCustomField calls show up in it.
    return Collections.unmodifiableList(customFields);
  }

  /**
   * @return a custom field field
   */
  @SuppressWarnings("unchecked")
  <T> Field<T> getCustomField(String fieldName, CustomFieldType type)
  {
    // Matches on both name and type. With duplicates, findAny may pick any of them. The cast to T
    // is unchecked, so a wrong T only fails where the caller uses the value. A match is marked
    // changed even if its value is null; no match returns the shared UNSET.
    return customFields.stream()
            .filter(field -> Objects.equals(field.getName(), fieldName))
            .filter(field -> Objects.equals(field.getType(), type))
            .map(CustomFieldDefinition::getValue)
            .map(value -> (T)value)
            .map(Field::new)
            .findAny()
            .orElse(Field.unset());
  }

  /**
   * Represents a field that should be updated to a certain value.
   * In case the field is not changed by the user, it will be ignored
   * during the task update operation.<br>
   * Once changed the type of field can not be changed.
   */
  public static class Field<T>
  {
    /**
     * One instance shared by all types. It is never marked changed, and setValue must not be
     * called on it.
     */
    private static final Field<?> UNSET = new Field<>();
    T value;
    boolean changed;

    public Field()
    {
    }

    /**
     * Marks the field changed even when value is null.
     */
    public Field(T value)
    {
      setValue(value);
    }

    /**
     * Private, but the enclosing class calls it through its setters. Any call, including with
     * null, marks the field changed.
     */
    private void setValue(T value)
    {
      this.changed = true;
      this.value = value;
    }

    public T getValue()
    {
      return value;
    }

    /**
     * @return true when this field was set by the user to a new value,
     *         otherwise false.
     */
    public boolean isChanged()
    {
      return changed;
    }

    /**
     * Unchecked cast of the shared instance. Its value is null and is never changed, so getValue()
     * returns null for any T.
     */
    static <T> Field<T> unset()
    {
      return (Field<T>)UNSET;
    }
  }
}
