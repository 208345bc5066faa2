/*
 * Builds the list of custom field names an editor can offer for a request start, a task or a case,
 * each with a type and a multi-line description. The names come from three sources, in priority
 * order: built-in defaults, names declared in each project's custom field configuration, and names
 * found on the custom fields of the projects' process elements. valueOfName returns the first
 * source's match, and valuesForElement merges all three into a sorted array. Instances are equal
 * by name alone, so merging keeps one entry per name, and ordering puts project names before the
 * defaults.
 */
package ch.veltavan.ivy.process.config.collector.customfield;

import ch.veltavan.ivy.custom.field.config.CustomFieldConfigMeta;
import ch.veltavan.ivy.custom.field.config.CustomFieldType;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigMetas;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.TaskAndCaseModifier;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class PredefinedCustomFieldName implements Comparable<PredefinedCustomFieldName> {

  /**
   * Built once when the class loads and never changed, since List.of is immutable. Three entries
   * share the name embedInFrame and differ only in their element set and description, so lookups
   * must filter by element before matching the name.
   */
  private static final List<PredefinedCustomFieldName> DEFAULT_NAMES = loadDefaults();

  /**
   * Selects which section of a project's custom field configuration is read and which process
   * elements are scanned for used names.
   */
  public static enum CustomFieldConfigType {START, TASK, CASE}

  private final String name;
  private final String description;
  private final Set<CustomFieldConfigType> forElements;
  /**
   * Only the built-in entries set this; compareTo uses it to sort them after the project-specific
   * names.
   */
  private final boolean isDefaultFieldName;
  /**
   * Names collected from request starts always get STRING here, because their fields carry no type
   * of their own.
   */
  private final CustomField.Type type;

  private static List<PredefinedCustomFieldName> loadDefaults() {
    return List.of(
        new PredefinedCustomFieldName("cssIcon",
            "CSS class definition of the icon that is displayed on start lists for this start",
            CustomField.Type.STRING,
            EnumSet.of(CustomFieldConfigType.START),
            true),

        new PredefinedCustomFieldName("embedInFrame",
            "Defines if the subsequent dialogs of request should open on a fullscreen page or embeded in a workflow ui like portal",
            CustomField.Type.STRING,
            EnumSet.of(CustomFieldConfigType.START),
            true),

        new PredefinedCustomFieldName("embedInFrame",
            "Defines if the dialog of the task should open on a fullscreen page or embeded in a workflow ui like portal",
            CustomField.Type.STRING,
            EnumSet.of(CustomFieldConfigType.TASK),
            true),

        new PredefinedCustomFieldName("embedInFrame",
            "Defines if all dialogs of the case should open on a fullscreen page or embeded in a workflow ui like portal",
            CustomField.Type.STRING,
            EnumSet.of(CustomFieldConfigType.CASE),
            true)
    );
  }

  private PredefinedCustomFieldName(String name,
          String description,
          CustomField.Type type,
          Set<CustomFieldConfigType> forElements,
          boolean isDefaultName) {
    this.name = name;
    this.description = description;
    this.type = type;
    this.forElements = forElements;
    this.isDefaultFieldName = isDefaultName;
  }

  public String name() {
    return this.name;
  }

  public String description() {
    return this.description;
  }

  public CustomField.Type type() {
    return this.type;
  }

  public boolean isForElement(CustomFieldConfigType element) {
    return this.forElements.contains(element);
  }

  /**
   * Tries the defaults for the element first, then the declared names, then the names used in
   * processes, and returns the first match. Each later source is computed only if the earlier ones
   * found nothing. An unknown name gives an empty Optional.
   */
  public static Optional<PredefinedCustomFieldName> valueOfName(List<ProjectModel> projects,
          String name, CustomFieldConfigType forElement) {
    return DEFAULT_NAMES.stream()
            .filter(s -> s.isForElement(forElement))
            .filter(s -> s.name().equals(name)).findAny()
            .or(() -> getAllDeclaredNames(projects, forElement).stream()
                    .filter(fn -> fn.name().equals(name)).findAny())
            .or(() -> getAllUsedNames(projects, forElement).stream()
                    .filter(fn -> fn.name().equals(name)).findAny());
  }

  /**
   * The default set is a fresh HashSet, so adding to it is allowed.
   */
  public static PredefinedCustomFieldName[] valuesForElement(List<ProjectModel> projects,
          CustomFieldConfigType forElement) {
    Set<PredefinedCustomFieldName> names = DEFAULT_NAMES.stream()
            .filter(s -> s.isForElement(forElement)).collect(Collectors.toSet());
    // Because equality is by name, addAll does not replace an entry already present. A default
    // wins over a declared name with the same name, and a declared name wins over a used one.
    names.addAll(getAllDeclaredNames(projects, forElement));
    names.addAll(getAllUsedNames(projects, forElement));
    // A HashSet has no order, so the merged names are copied into a list and sorted with compareTo
    // before the array is built.
    var list = new ArrayList<PredefinedCustomFieldName>(names);
    Collections.sort(list);
    return list.toArray(PredefinedCustomFieldName[]::new);
  }

  private static Set<PredefinedCustomFieldName> getAllDeclaredNames(List<ProjectModel> projects,
          CustomFieldConfigType forElement) {
    // Each arm passes the configuration section for its element type to the overload below. A null
    // element type makes the switch throw NullPointerException.
    return switch (forElement) {
      case START -> getAllDeclaredNames(projects, forElement, ICustomFieldConfig::starts);
      case TASK -> getAllDeclaredNames(projects, forElement, ICustomFieldConfig::tasks);
      case CASE -> getAllDeclaredNames(projects, forElement, ICustomFieldConfig::cases);
      default -> throw new IllegalArgumentException("Unkown element type " + forElement);
    };
  }

  /**
   * Reads each project's custom field configuration through the config manager. The mapper picks
   * the starts, tasks or cases section, and every entry in it becomes a non-default name tagged
   * with the element type.
   */
  private static Set<PredefinedCustomFieldName> getAllDeclaredNames(
          List<ProjectModel> projects, CustomFieldConfigType forElement,
          Function<ICustomFieldConfig, ICustomFieldConfigMetas> mapper) {
    var manager = ICustomFieldConfigManager.instance();
    return projects.stream()
            .map(manager::getProjectDataModelFor)
            .flatMap(p -> mapper.apply(p.getCustomFieldConfig()).all().stream())
            .map(meta -> toPredefinedCustomFieldName(meta, forElement))
            .collect(Collectors.toSet());
  }

  /**
   * Scans every process of every given project through the process manager and collects the custom
   * field names used on its elements for the given element type.
   */
  private static Set<PredefinedCustomFieldName> getAllUsedNames(
          List<ProjectModel> projects, CustomFieldConfigType forElement) {
    return getProjectProcessModels(projects)
            .flatMap(m -> m.getProcesses().stream())
            .map(IProcess::getModel)
            .flatMap(p -> getAllCustomNames(p, forElement))
            .collect(Collectors.toSet());
  }

  private static Stream<PredefinedCustomFieldName> getAllCustomNames(Process process, CustomFieldConfigType forElement) {
    return switch (forElement) {
      case START -> getAllStartCustomNames(process);
      case TASK -> addAllTaskCustomNames(process);
      case CASE -> addAllCaseCustomNames(process);
      default -> addAllCaseCustomNames(process);
    };
  }

  /**
   * Searches the process for request starts with findDeep and takes the custom fields of each
   * start's request.
   */
  private static Stream<PredefinedCustomFieldName> getAllStartCustomNames(Process process) {
    return process.search().type(RequestStart.class).findDeep().stream()
            .flatMap(rs -> rs.getRequest().customFields().stream())
            .map(f -> createFieldName(f.getName(), CustomField.Type.STRING, process, CustomFieldConfigType.START));
  }

  private static Stream<PredefinedCustomFieldName> addAllTaskCustomNames(Process process) {
    // Each task-and-case modifier can hold several task configurations, so all of them are
    // flattened before their custom fields are read.
    return process.search().type(TaskAndCaseModifier.class).findDeep().stream()
            .flatMap(tcm -> tcm.getAllTaskConfigs().stream())
            .flatMap(tc -> tc.customFields().stream())
            .map(f -> createFieldName(f.getName(), f.getType(), process, CustomFieldConfigType.TASK));
  }

  private static Stream<PredefinedCustomFieldName> addAllCaseCustomNames(Process process) {
    // The method reference shows that a TaskAndCaseModifier is a CaseModifier. Each one
    // contributes the fields of its single case configuration.
    return process.search().type(TaskAndCaseModifier.class).findDeep().stream()
            .map(CaseModifier::getCaseConfig)
            .flatMap(tc -> tc.customFields().stream())
            .map(f -> createFieldName(f.getName(), f.getType(), process, CustomFieldConfigType.CASE));
  }

  /**
   * The description names the owning project of the root process. For example, field "prio" of
   * type NUMBER in project P and process a.B gives "prio", a blank line, "Project: P",
   * "Process:a.B" and "Type: NUMBER".
   */
  private static PredefinedCustomFieldName createFieldName(String name, CustomField.Type type, Process process, CustomFieldConfigType element) {
    var project = ProcessModelInternas.projectOf(process.getRootProcess());
    String desc = name + "\n\nProject: " + project.name()
            + "\nProcess:" + process.getFullQualifiedName()
            + "\nType: " + type;
    return new PredefinedCustomFieldName(name, desc, type, EnumSet.of(element), false);
  }

  private static Stream<IProjectProcessManager> getProjectProcessModels(List<ProjectModel> projects) {
    var manager = IProcessManager.instance();
    return projects.stream()
            .map(manager::getProjectDataModelFor);
  }

  @Override
  public String toString() {
    // The element set prints in brackets, for example "cssIcon([START]): CSS class definition…".
    return name + "(" + forElements + "): " + description;
  }

  @Override
  public int hashCode() {
    // Hashes only the name, to stay consistent with equals.
    return new HashCodeBuilder(31, 5)
            .append(name).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // An exact class match is required, so subclasses (which the final class forbids anyway) and
    // other types are never equal.
    if (obj == null || obj.getClass() != PredefinedCustomFieldName.class) {
      return false;
    }
    PredefinedCustomFieldName other = (PredefinedCustomFieldName) obj;
    return new EqualsBuilder()
            .append(this.name, other.name)
            .isEquals();
  }

  /**
   * A project-specific name always sorts before a default one. Otherwise names are compared after
   * lowercasing, so "Alpha" sorts before "beta" even though "B" < "a" in plain string order.
   */
  @Override
  public int compareTo(PredefinedCustomFieldName other) {
    // default names are sorted after the project specific ones
    if (this.isDefaultFieldName != other.isDefaultFieldName) {
      return this.isDefaultFieldName ? 1 : -1;
    }
    return this.name.toLowerCase().compareTo(other.name.toLowerCase());
  }

  private static PredefinedCustomFieldName toPredefinedCustomFieldName(CustomFieldConfigMeta meta, CustomFieldConfigType forElement) {
    // The text starts with the label, or the name if the label is null or blank, followed by a
    // blank line. Then come the description and a blank line, and then the Category, Type and
    // Hidden lines when present, and one "name: value" line for each attribute. For example, a
    // meta with name "prio", no label, no description and category "Ops" gives "prio", a blank
    // line, then "Category: Ops".
    StringBuilder text = new StringBuilder();
    String label = StringUtils.defaultString(meta.label());
    if (StringUtils.isNotBlank(label)) {
      text.append(label);
    } else {
      text.append(meta.name());
    }
    text.append("\n\n");

    String description = StringUtils.defaultString(meta.description());
    if (StringUtils.isNotBlank(description)) {
      text.append(description).append("\n\n");
    }

    String category = StringUtils.defaultString(meta.category());
    if (StringUtils.isNotBlank(category)) {
      text.append("Category: ").append(category).append("\n");
    }

    CustomFieldType type = meta.type();
    if (type != null) {
      text.append("Type:  ").append(type).append("\n");
    }

    Boolean hidden = meta.hidden();
    if (hidden != null) {
      text.append("Hidden:  ").append(hidden).append("\n");
    }

    for (String attrName : meta.attributeNames()) {
      text.append(attrName).append(": ").append(meta.attribute(attrName)).append("\n");
    }

    // The description text is built from the label but identifies the entry by the meta's name.
    // The field type comes from toType, so a missing meta type becomes STRING.
    return new PredefinedCustomFieldName(meta.name(), text.toString(), toType(meta.type()), EnumSet.of(forElement), false);
  }

  /**
   * Maps the configuration's field type to the process model's type. Null falls back to STRING,
   * and so does any constant the switch does not list.
   */
  private static CustomField.Type toType(CustomFieldType type) {
    if (type == null) {
      return CustomField.Type.STRING;
    }
    return switch (type) {
      case STRING -> CustomField.Type.STRING;
      case TEXT -> CustomField.Type.TEXT;
      case NUMBER -> CustomField.Type.NUMBER;
      case TIMESTAMP -> CustomField.Type.TIMESTAMP;
      default -> CustomField.Type.STRING;
    };
  }
}
