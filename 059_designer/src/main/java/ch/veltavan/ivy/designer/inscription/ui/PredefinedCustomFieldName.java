/*
 * Supplies the custom field names offered for start, task and case elements, each with a
 * description text and a field type. Names come from three sources in order of precedence: a fixed
 * list of core defaults, the names declared in the custom field configurations of all projects,
 * and the names already used in the processes of all projects. valueOfName stops at the first
 * source with a match, while valuesForElement merges all three and sorts them. Equality and
 * hashing use the name alone, so a merge keeps one entry per name.
 */
package ch.veltavan.ivy.designer.inscription.ui;

import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import ch.veltavan.ivy.custom.field.configuration.CustomFieldConfigMeta;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigMetas;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.TaskAndCaseModifier;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.process.model.element.value.task.CustomField.Type;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Contains predefined names for custom fields.
 */
public final class PredefinedCustomFieldName implements Comparable<PredefinedCustomFieldName> {
  private static final Logger LOGGER = Logger.getLogger(PredefinedCustomFieldName.class);

  public enum ElementType {
    START, TASK, CASE
  }

  /**
   * Built once when the class loads; embedInFrame appears three times, one entry per element type,
   * each with its own description.
   */
  private static final List<PredefinedCustomFieldName> DEFAULT_NAMES = loadDefaults();
  private final String name;
  private final String description;
  private final Set<ElementType> forElements;
  /**
   * True only for the core defaults; compareTo uses it to sort them after all other names.
   */
  private final boolean isDefaultFieldName;
  private final CustomField.Type type;

  private static List<PredefinedCustomFieldName> loadDefaults() {
    return List.of(
            // ivy core default custom fields
            new PredefinedCustomFieldName(
                    "cssIcon",
                    "CSS class definition of the icon that is displayed on start lists for this start",
                    Type.STRING, EnumSet.of(ElementType.START), true),
            new PredefinedCustomFieldName(
                    "embedInFrame",
                    "Defines if the subsequent dialogs of request should open on a fullscreen page or embeded in a workflow ui like portal",
                    Type.STRING, EnumSet.of(ElementType.START), true),
            new PredefinedCustomFieldName(
                    "embedInFrame",
                    "Defines if the dialog of the task should open on a fullscreen page or embeded in a workflow ui like portal",
                    Type.STRING, EnumSet.of(ElementType.TASK), true),
            new PredefinedCustomFieldName(
                    "embedInFrame",
                    "Defines if all dialogs of the case should open on a fullscreen page or embeded in a workflow ui like portal",
                    Type.STRING, EnumSet.of(ElementType.CASE), true));
  }

  private PredefinedCustomFieldName(String name, String description, CustomField.Type type,
          Set<ElementType> forElements, boolean isDefaultName) {
    this.name = name;
    this.description = description;
    this.type = type;
    this.forElements = forElements;
    this.isDefaultFieldName = isDefaultName;
  }

  /**
   * @return The name of this predefined custom field name.
   */
  public String name() {
    return name;
  }

  /**
   * @return The description of the predefined custom field name.
   */
  public String description() {
    return description;
  }

  /**
   * @return type of the custom field
   */
  public CustomField.Type type() {
    return type;
  }

  /**
   * @param element element type to check
   * @return <code>true</code> if this custom field name is available for given
   *         element, otherwise <code>false</code>
   */
  public boolean isForElement(ElementType element) {
    return forElements.contains(element);
  }

  /**
   * Returns the predefined custom field name by given String name and element
   * type.
   *
   * @param name name
   * @param forElement element
   * @return a predefined name of this element
   */
  public static Optional<PredefinedCustomFieldName> valueOfName(String name, ElementType forElement) {
    // Each later source is queried only when the earlier ones found nothing, since Optional.or is
    // lazy: a name found among the defaults never triggers a scan of configurations or processes.
    return DEFAULT_NAMES.stream()
            .filter(s -> s.isForElement(forElement))
            .filter(s -> s.name().equals(name))
            .findAny()
            .or(() -> getAllDeclaredNames(forElement).stream()
                    .filter(fn -> fn.name().equals(name))
                    .findAny())
            .or(() -> getAllUsedNames(forElement).stream()
                    .filter(fn -> fn.name().equals(name))
                    .findAny());
  }

  /**
   * Return the all predefined custom field names of the given element.
   *
   * @param forElement element
   * @return predefined names which are only for the given element
   */
  public static PredefinedCustomFieldName[] valuesForElement(ElementType forElement) {
    // Defaults go into the set first; because equality is by name and addAll keeps an element
    // already present, a declared or used name equal to a default keeps the default's description
    // and type.
    Set<PredefinedCustomFieldName> names = DEFAULT_NAMES.stream()
            .filter(s -> s.isForElement(forElement))
            .collect(Collectors.toSet());

    // Declared names are added before used ones, so a name that is both declared and used keeps
    // its declared entry.
    names.addAll(getAllDeclaredNames(forElement));
    names.addAll(getAllUsedNames(forElement));
    var list = new ArrayList<>(names);
    // Sorting follows compareTo: non-defaults first, then by name ignoring case; for TASK with one
    // declared name zeta the result is zeta, then embedInFrame.
    Collections.sort(list);
    return list.toArray(PredefinedCustomFieldName[]::new);
  }

  private static Set<PredefinedCustomFieldName> getAllDeclaredNames(ElementType forElement) {
    switch (forElement) {
      case START:
        return getAllDeclaredNames(forElement, ICustomFieldConfig::starts);
      case TASK:
        return getAllDeclaredNames(forElement, ICustomFieldConfig::tasks);
      case CASE:
        return getAllDeclaredNames(forElement, ICustomFieldConfig::cases);
    }
    throw new IllegalArgumentException("Unkown element type " + forElement);
  }

  private static Set<PredefinedCustomFieldName> getAllDeclaredNames(
          ElementType forElement,
          Function<ICustomFieldConfig, ICustomFieldConfigMetas> mapper) {
    // Reads the custom field config of every project data model, with the mapper choosing the
    // start, task or case metas; entries with the same name collapse into one in the set.
    return ICustomFieldConfigManager.instance().getProjectDataModels().stream()
            .flatMap(p -> mapper.apply(p.getCustomFieldConfig()).all().stream())
            .map(meta -> toPredefinedCustomFieldName(meta, forElement))
            .collect(Collectors.toSet());
  }

  private static Set<PredefinedCustomFieldName> getAllUsedNames(ElementType forElement) {
    // Walks every process of every project and collects the custom field names that its elements
    // use.
    return getProjectProcessModels().stream().flatMap(p -> p.getAllProcesses(null).stream())
            .map(IProcess::getModel)
            .flatMap(p -> getAllCustomNames(p, forElement))
            .collect(Collectors.toSet());
  }

  private static Stream<PredefinedCustomFieldName> getAllCustomNames(Process process, ElementType forElement) {
    switch (forElement) {
      case START:
        return getAllStartCustomNames(process);
      case TASK:
        return addAllTaskCustomNames(process);
      // Any element type other than START and TASK is handled as CASE.
      default:
        return addAllCaseCustomNames(process);
    }
  }

  private static Stream<PredefinedCustomFieldName> getAllStartCustomNames(Process process) {
    return process.search().type(RequestStart.class).findDeep().stream()
            .flatMap(rs -> rs.getCustomFields().stream())
            .map(f -> createFieldName(f.getName(), Type.STRING, process, ElementType.START));
  }

  private static Stream<PredefinedCustomFieldName> addAllTaskCustomNames(Process process) {
    return process.search().type(TaskAndCaseModifier.class).findDeep().stream()
            .flatMap(tcm -> tcm.getAllTaskConfigs().stream())
            .flatMap(tc -> tc.getCustomFields().stream())
            .map(f -> createFieldName(f.getName(), f.getType(), process, ElementType.TASK));
  }

  private static Stream<PredefinedCustomFieldName> addAllCaseCustomNames(Process process) {
    return process.search().type(TaskAndCaseModifier.class).findDeep().stream()
            .map(tcm -> tcm.getCaseConfig())
            .flatMap(tc -> tc.getCustomFields().stream())
            .map(f -> createFieldName(f.getName(), f.getType(), process, ElementType.CASE));
  }

  private static PredefinedCustomFieldName createFieldName(String name, Type type, Process process,
          ElementType element) {
    // The text is the name, a blank line, then the project, the qualified process name and the
    // type; a field prio of type NUMBER ends with the line Type: NUMBER.
    String desc = name
            + "\n\nProject: " + ProcessNavigationUtil.getProcess(process).getResource().getProject().getName()
            + "\nProcess:" + process.getFullQualifiedName()
            + "\nType: " + type;

    return new PredefinedCustomFieldName(name, desc, type, EnumSet.of(element), false);
  }

  private static List<IProjectProcessManager> getProjectProcessModels() {
    try {
      // A failure to reach the process manager is logged and turned into an empty list, so the
      // used names simply drop out instead of breaking the lookup.
      return IProcessManager.instance().getProjectDataModels();
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Error accessing process manager", ex);
      return List.of();
    }
  }

  @Override
  public String toString() {
    return name + "(" + forElements + "): " + description;
  }

  @Override
  public int hashCode() {
    // Only the name enters the hash, matching equals, so entries from different sources or element
    // types with the same name are equal.
    return new HashCodeBuilder(31, 5).append(name).toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // An exact class check instead of instanceof; the class is final, so both give the same
    // answer.
    if (obj == null || obj.getClass() != PredefinedCustomFieldName.class) {
      return false;
    }
    PredefinedCustomFieldName other = (PredefinedCustomFieldName) obj;
    return new EqualsBuilder().append(name, other.name).isEquals();
  }

  @Override
  public int compareTo(PredefinedCustomFieldName other) {
    // Defaults sort after the others: a default cssIcon comes after a non-default zeta even though
    // c precedes z.
    if (isDefaultFieldName != other.isDefaultFieldName) {
      // default ivy custom fields are sorted after the others
      return isDefaultFieldName ? 1 : -1;
    }
    // Names are compared in lower case, so Alpha and alpha compare as equal and beta sorts after
    // Alpha.
    return name.toLowerCase().compareTo(other.name.toLowerCase());
  }

  private static PredefinedCustomFieldName toPredefinedCustomFieldName(CustomFieldConfigMeta meta,
          ElementType forElement) {
    var text = new StringBuilder();
    // defaultString turns a null label into an empty string for the blank test; a blank label
    // falls back to the field name.
    var label = defaultString(meta.label());
    if (isNotBlank(label)) {
      text.append(label);
    } else {
      text.append(meta.name());
    }

    // Example: name prio with no label and no description, category Sales and type NUMBER gives
    // prio, a blank line, then Category: Sales and Type:  NUMBER, each on its own line.
    text.append("\n\n");
    var description = defaultString(meta.description());
    if (isNotBlank(description)) {
      text.append(description);
      text.append("\n\n");
    }
    var category = defaultString(meta.category());
    if (isNotBlank(category)) {
      text.append("Category: ");
      text.append(category);
      text.append("\n");
    }
    var type = meta.type();
    if (type != null) {
      text.append("Type:  ");
      text.append(type);
      text.append("\n");
    }
    var hidden = meta.hidden();
    if (hidden != null) {
      text.append("Hidden:  ");
      text.append(hidden);
      text.append("\n");
    }
    // Each extra attribute follows as its own line of name, colon and value.
    for (var attrName : meta.attributeNames()) {
      text.append(attrName);
      text.append(": ");
      text.append(meta.attribute(attrName));
      text.append("\n");
    }
    // The field type goes through toType, so a meta without a type yields STRING.
    return new PredefinedCustomFieldName(
            meta.name(), text.toString(), toType(meta.type()),
            EnumSet.of(forElement), false);
  }

  private static Type toType(CustomFieldType type) {
    // Null and any value not matched by the cases below map to STRING.
    if (type == null) {
      return Type.STRING;
    }

    switch (type) {
      case STRING:
        return Type.STRING;
      case TEXT:
        return Type.TEXT;
      case NUMBER:
        return Type.NUMBER;
      case TIMESTAMP:
        return Type.TIMESTAMP;
      default:
        return Type.STRING;
    }
  }

}
