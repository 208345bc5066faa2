/*
 * Holds every user-set task parameter as an immutable record. Each mutator returns a new
 * TaskConfig with one component swapped, and the nested Options and Expiry records are rebuilt the
 * same way. Responsibles are stored as RawResponsible, which turns the default, ROLES with only
 * Everybody, into nulls on write and restores it on read through responsible() and
 * expiryResponsible(). Custom fields pass through sortReduce when they are set, which drops empty
 * ones, keeps one per name and type and orders them by name. Activators are converted to and from
 * responsibles, and isEmpty compares against EMPTY while ignoring the identifier.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * A immutable configuration set representing all user defineable task parameters
 */
public record TaskConfig(
        TaskIdentifier identifier,
        MacroExpression name,
        MacroExpression description,
        CategoryPath category,
        Options options,
        NotificationConfig notification,
        Expiry expiry,
        List<CustomField> customFields,
        String script) {

  /**
   * Normalised storage form of Responsible. DEFAULT, with all fields null, stands for ROLES with
   * only Everybody.
   */
  private record RawResponsible(ResponsibleType type, String script, List<String>roles) {
    static RawResponsible DEFAULT = new RawResponsible(null, null, null);
    public static RawResponsible of(Responsible responsible) {
      var type = responsible.type();
      if (type == ResponsibleType.ROLES) {
        // ROLES is the default type, so it is stored as null, and getType restores it on read.
        type = null;
      }
      var roles = responsible.roles();
      // Reads responsible.type() because the local type has already been set to null for ROLES.
      if (responsible.type() == ResponsibleType.ROLES) {
        if (roles.size() == 1) {
          // Only a lone Everybody role is dropped, so a list like "A", "Everybody" is kept.
          // Example: forRoles("Everybody") is stored as null, null, null, which equals DEFAULT.
          if (roles.contains(EVERYBODY)) {
            roles = null;
          }
        }
      }
      return new RawResponsible(type, 
              responsible.script(),
              roles);
    }
    
    public Responsible toValue() {
      // Reverses of: a null type reads back as ROLES. getScript and getRoles then work from the
      // resolved type, so ROLES and DELETE_TASK get the null script and roles their constructor
      // checks ask for, whatever was stored.
      var typeValue = getType(type());
      var scriptValue = getScript(typeValue, script());
      var rolesValue = getRoles(typeValue, roles());
      return new Responsible(typeValue, scriptValue, rolesValue);
    }

    private static ResponsibleType getType(ResponsibleType type) {
      if (type == null) {
        return ResponsibleType.ROLES;
      }
      return type;
    }
    
    private static String getScript(ResponsibleType type, String script) {
      if (type == ResponsibleType.ROLES || type == ResponsibleType.DELETE_TASK) {
        return null;
      }
      return script;
    }

    private static List<String> getRoles(ResponsibleType type, List<String> roles) {
      if (type == ResponsibleType.ROLES) {
        if (roles == null || roles.isEmpty()) {
          // Null or empty roles fall back to Everybody, so DEFAULT reads back as
          // forRoles(EVERYBODY) and the non-empty roles check holds.
          return List.of(EVERYBODY);
        }
        return roles;
      }
      return null;
    }
  }
  
  /**
   * Immutable value object that defines the options
   */
  private record Options(RawResponsible responsible, IvyScriptExpression priority, IvyScriptExpression delay, boolean skipTaskList, IvyScriptExpression businessCalendar) {
    /**
     * Shared by Options.DEFAULT and Expiry.NONE as the initial priority expression.
     */
    private static final IvyScriptExpression DEFAULT_PRIO = new IvyScriptExpression("2");
    /**
     * Default options: the default responsible, the default priority, an empty delay and business
     * calendar, and the task list not skipped.
     */
    static Options DEFAULT = new Options(RawResponsible.DEFAULT, DEFAULT_PRIO, IvyScriptExpression.EMPTY, false, IvyScriptExpression.EMPTY);

    /**
     * Goes through RawResponsible.of, so a default responsible is stored as nulls.
     */
    Options responsible(Responsible responsible) {
      return new Options(RawResponsible.of(responsible), priority, delay, skipTaskList, businessCalendar);
    }

    Options priority(IvyScriptExpression priority) {
      return new Options(responsible, priority, delay, skipTaskList, businessCalendar);
    }

    Options delay(IvyScriptExpression delay) {
      return new Options(responsible, priority, delay, skipTaskList, businessCalendar);
    }

    Options skipTaskList(boolean skipTaskList) {
      return new Options(responsible, priority, delay, skipTaskList, businessCalendar);
    }

    Options businessCalendar(IvyScriptExpression businessCalendar) {
      return new Options(responsible, priority, delay, skipTaskList, businessCalendar);
    }
  }

  /**
   * Settings for an expiring task: a timeout expression, an exception configuration, a responsible
   * and a priority. Each wither replaces exactly one of them.
   */
  public static record Expiry(
          IvyScriptExpression timeout,
          ExceptionConfig exception,
          RawResponsible responsible,
          IvyScriptExpression priority) {

    /**
     * No timeout, an exception config built on ErrorCode.IVY_EXPIRY_TASK, and the same default
     * responsible and priority as Options.DEFAULT.
     */
    static Expiry NONE = new Expiry(
            IvyScriptExpression.EMPTY,
            new ExceptionConfig(ErrorCode.IVY_EXPIRY_TASK),
            RawResponsible.DEFAULT,
            Options.DEFAULT_PRIO);

    public Expiry timeout(IvyScriptExpression timeout) {
      return new Expiry(timeout, exception, responsible, priority);
    }

    public Expiry exception(ExceptionConfig exception) {
      return new Expiry(timeout, exception, responsible, priority);
    }

    public Expiry responsible(RawResponsible responsible) {
      return new Expiry(timeout, exception, responsible, priority);
    }

    public Expiry priority(IvyScriptExpression priority) {
      return new Expiry(timeout, exception, responsible, priority);
    }
  }

  /**
   * Built with a fixed identifier, and serves as the reference that isEmpty compares against.
   */
  public static TaskConfig EMPTY = empty(new TaskIdentifier("EMPTY"));

  /**
   * The role name that RawResponsible leaves out of storage when it is the only role, and supplies
   * again when no roles are stored.
   */
  public static String EVERYBODY = "Everybody";

  public static TaskConfig empty(TaskIdentifier taskIdentifier) {
    // Starts from the given identifier with an empty name and description, the root category,
    // default options and expiry, the default notification template without suppression, no custom
    // fields and an empty script.
    return new TaskConfig(
            taskIdentifier,
            MacroExpression.EMPTY, MacroExpression.EMPTY,
            CategoryPath.ROOT,
            Options.DEFAULT,
            new NotificationConfig(NotificationConfig.DEFAULT_TEMPLATE, false),
            Expiry.NONE,
            List.of(),
            "");
  }

  public static TaskConfig copy(TaskConfig other, TaskIdentifier identifier) {
    // Keeps every setting of other and swaps only the identifier. customFields() hands over a
    // fresh list rather than other's own list.
    return new TaskConfig(
            identifier, other.name, other.description, other.category, other.options,
            other.notification, other.expiry, other.customFields(), other.script);
  }

  public TaskConfig setName(String name) {
    // Wraps the plain text with MacroExpression.macro. The string setters for priority, delay and
    // expiry wrap their text with IvyScriptExpression.script in the same way.
    return name(MacroExpression.macro(name));
  }

  public TaskConfig name(MacroExpression name) {
    return new TaskConfig(identifier, name, description, category, options, notification, expiry, customFields, script);
  }

  public TaskConfig setDescription(String description) {
    return description(MacroExpression.macro(description));
  }

  public TaskConfig description(MacroExpression newDescription) {
    return new TaskConfig(identifier, name, newDescription, category, options, notification, expiry, customFields, script);
  }

  public TaskConfig categoryPath(CategoryPath category) {
    return new TaskConfig(identifier, name, description, category, options, notification, expiry, customFields, script);
  }
  
  public TaskConfig responsible(Responsible responsible) {
    return new TaskConfig(identifier, name, description, category,
            options.responsible(responsible),  notification, expiry, customFields, script);
  }

  public Responsible responsible() {
    // Not a record component: Options holds a RawResponsible, and toValue rebuilds a Responsible
    // from it, filling in the Everybody default.
    return options.responsible().toValue();
  }

  public IvyScriptExpression priority() {
    return options.priority();
  }
  
  public TaskConfig setPriority(String priority) {
    return priority(IvyScriptExpression.script(priority));
  }
  
  public TaskConfig priority(IvyScriptExpression priority) {
    return new TaskConfig(identifier, name, description, category,
            options.priority(priority),  notification, expiry, customFields, script);
  }

  public IvyScriptExpression delay() {
    return options.delay;
  }
  
  public TaskConfig setDelay(String delay) {
    return delay(IvyScriptExpression.script(delay));
  }
  
  public TaskConfig delay(IvyScriptExpression delay) {
    return new TaskConfig(identifier, name, description, category,
            options.delay(delay),  notification, expiry, customFields, script);
  }
  
  public boolean isTaskListSkipped() {
    return options.skipTaskList;
  }

  public TaskConfig taskListSkipped(boolean skipTaskList) {
    return new TaskConfig(identifier, name, description, category,
            options.skipTaskList(skipTaskList),  notification, expiry, customFields, script);
  }
  
  public IvyScriptExpression expiryDelay() {
    return expiry.timeout;
  }
  
  public TaskConfig setExpiryDelay(String expiryDelay) {
    // Only the timeout changes; the expiry's exception, responsible and priority stay as they are.
    return new TaskConfig(identifier, name, description, category, options, notification,
            expiry.timeout(IvyScriptExpression.script(expiryDelay)), customFields, script);
  }
  
  public Responsible expiryResponsible() {
    return expiry().responsible().toValue();
  }
  
  public TaskConfig setExpiryResponsible(Responsible responsible) {
    // Stored in the same normalised form as the task responsible, so a lone Everybody becomes
    // nulls and expiryResponsible restores it.
    return new TaskConfig(identifier, name, description, category, options, notification,
            expiry.responsible(RawResponsible.of(responsible)), customFields, script);
  }
  
  public IvyScriptExpression expiryPriority() {
    return expiry.priority;
  }
  
  public TaskConfig setExpiryPriority(String priority) {
    return new TaskConfig(identifier, name, description, category, options, notification,
            expiry.priority(IvyScriptExpression.script(priority)), customFields, script);
  }
  
  public ExceptionConfig expiryException() {
    return expiry().exception();
  }

  public TaskConfig expiryException(ExceptionConfig exception) {
    return new TaskConfig(identifier, name, description, category, options, notification,
            expiry.exception(exception), customFields, script);
  }
  
  public TaskConfig notification(NotificationConfig notification) {
    return new TaskConfig(identifier, name, description, category, options, notification, expiry, customFields, script);
  }

  public IvyScriptExpression businessCalendarName() {
    return options.businessCalendar();
  }

  public TaskConfig businessCalendarName(IvyScriptExpression businessCalenderName) {
    return new TaskConfig(identifier, name, description, category,
            options.businessCalendar(businessCalenderName),  notification, expiry, customFields, script);
  }

  
  /**
   * see {@link #customFields(List)}
   */
  public List<CustomField> customFields() {
    // a mutable copy, so clients can add fields one by one
    return new ArrayList<>(customFields);
  }

  public TaskConfig customFields(List<CustomField> customFields) {
    // The reduction runs here and in addCustomField, but not in the canonical constructor or in
    // copy, which take the list as given.
    List<CustomField> sorted = sortReduce(customFields);
    return new TaskConfig(identifier, name, description, category, options, notification, expiry, sorted, script);
  }

  public static List<CustomField> sortReduce(List<CustomField> customFields) {
    // drop fields with empty expressions, keep the last field per name and type
    var reduced = new HashMap<String, CustomField>();
    for (CustomField newField : customFields) {
      // A field with an empty expression is dropped entirely rather than stored.
      if(newField.getExpression().isEmpty()) {
        continue;
      }
      // The key is the name followed by the type, so a later field with the same name and type
      // replaces an earlier one. Example: x/String "1" followed by x/String "2" keeps only "2".
      reduced.put(newField.getName() + newField.getType(), newField);
    }
    
    // the sorting of the fields is done at a central place => 
    // keeps the order always the same
    ArrayList<CustomField> sort = new ArrayList<>(reduced.values());
    // Names compare case-insensitively, so "b", "A", "c" end up as "A", "b", "c". Fields with
    // equal names keep the order in which the HashMap returned them.
    Collections.sort(sort, (c1, c2) -> String.CASE_INSENSITIVE_ORDER.compare(c1.getName(), c2.getName()));
    return sort;
  }
  
  public TaskConfig addCustomField(CustomField customField) {
    var fields = new ArrayList<>(customFields());
    fields.add(customField);
    // The new field is appended last before the reduction, so it replaces an existing field with
    // the same name and type. A field with an empty expression is dropped instead of added.
    return customFields(fields);
  }

  public TaskConfig script(String newScript) {
    return new TaskConfig(identifier, name, description, category, options, notification, expiry, customFields, newScript);
  }

  public CategoryPath getCategoryPath() {
    return category;
  }

  public List<CustomField> getCustomFields() {
    return customFields();
  }

  public String getScript() {
    return script;
  }

  public TaskConfig setScript(String newScript) {
    return script(newScript);
  }

  /**
   * The responsible in the form of an {@link Activator}: the first role, or the script of a
   * responsible taken from an attribute (members from an attribute read as a role from it).
   */
  public Activator getActivator() {
    // Reads through responsible(), so a stored default yields an Activator for the Everybody role.
    return toActivator(responsible());
  }

  public TaskConfig setActivator(Activator activator) {
    // A responsible rebuilt from an Activator holds at most one role.
    return responsible(toResponsible(activator));
  }

  public Activator getExpiryActivator() {
    return toActivator(expiryResponsible());
  }

  public TaskConfig setExpiryActivator(Activator activator) {
    return setExpiryResponsible(toResponsible(activator));
  }

  private static Activator toActivator(Responsible responsible) {
    // The conversion loses information. ROLES keeps only its first role, so roles A and B give an
    // Activator for A. MEMBERS_FROM_ATTRIBUTE maps to the same ROLE_FROM_ATTRIBUTE type as
    // ROLE_FROM_ATTRIBUTE, so setActivator(getActivator()) can change the responsible.
    return switch (responsible.type()) {
      case DELETE_TASK -> new Activator(null, ActivatorType.DELETE_TASK);
      case ROLES -> new Activator(responsible.roles().get(0), ActivatorType.ROLE);
      case USER_FROM_ATTRIBUTE -> new Activator(responsible.script(), ActivatorType.USER_FROM_ATTRIBUTE);
      case ROLE_FROM_ATTRIBUTE, MEMBERS_FROM_ATTRIBUTE -> new Activator(responsible.script(), ActivatorType.ROLE_FROM_ATTRIBUTE);
    };
  }

  private static Responsible toResponsible(Activator activator) {
    return switch (activator.getType()) {
      // The Activator's name is ignored for DELETE_TASK.
      case DELETE_TASK -> Responsible.deleteTask();
      case ROLE -> Responsible.forRoles(activator.getName());
      case ROLE_FROM_ATTRIBUTE -> Responsible.forScriptRole(activator.getName());
      case USER_FROM_ATTRIBUTE -> Responsible.forScriptUser(activator.getName());
    };
  }

  public boolean isEmpty() {
    // Overwriting the identifier with EMPTY's makes a config count as empty when all its other
    // settings equal the defaults, whatever identifier it has.
    return Objects.equals(EMPTY, copy(this, EMPTY.identifier()));
  }
}
