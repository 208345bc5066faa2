package ch.veltavan.ivy.process.model.type;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.type.registry.ElementKind;
import ch.veltavan.ivy.process.model.type.registry.TypeInfoRegistry;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Additional meta infos about process elements.
 */
public interface TypeInfo {

  /**
   * @return unique identifier
   */
  String id();

  /**
   * @return how the element type behaves
   */
  ElementKind kind();

  /**
   * @return the identifier of a graphic resource
   */
  String iconId();

  /**
   * @return Human friendly name of this element
   */
  String label();

  /**
   * @return short description of this type
   */
  String shortLabel();

  /**
   * @return a longer description of this type
   */
  String description();

  /**
   * Identifier for manual help reference
   * 
   * @return help id
   */
  String helpId();

  /**
   * Filters elements by kind of process
   * 
   * @return kinds of processes where element is allowed
   */
  Set<ProcessKind> allowedProcessKinds();

  /**
   * @return mapping of this type id to an element class
   */
  Class<? extends NodeElement> elementClass();

  /**
   * Returns all {@link TypeInfo}s
   * 
   * @return list of all object model elements
   */
  static List<TypeInfo> all() {
    return TypeInfoRegistry.all();
  }

  /**
   * Returns model element with given Java element class
   * 
   * @param elementClass the Java class of the process model element
   * @return all information of the model element
   */
  static TypeInfo ofElementClass(Class<? extends BaseElement> elementClass) {
    return TypeInfoRegistry.ofElementClass(elementClass);
  }

  /**
   * Returns additional information of the class of a process element
   * 
   * @param element the process element
   * @return all information of the model element
   */
  static TypeInfo ofElement(BaseElement element) {
    // InterfaceType.of treats a null result here as "no registered type" and falls back to its own
    // instanceof checks.
    return TypeInfoRegistry.ofElement(element);
  }

  /**
   * Load information about element types. When no information for the given key exists <code>null</code> is returned.
   * 
   * @param typeId value of {@link #id()}
   * @return all information about the model element
   */
  static TypeInfo fromId(String typeId) {
    // Returns null for an unknown id rather than throwing. Callers must check, or use findType
    // instead.
    return TypeInfoRegistry.fromId(typeId);
  }

  /**
   * Returns the model element type with the given id
   * 
   * @param shortTypeName id of the type
   * @return the matching type or {@link Optional#empty()}
   * @see #fromId(String)
   */
  static Optional<TypeInfo> findType(String shortTypeName) {
    // Turns the null from fromId into Optional.empty(), so a lookup of an unknown or misspelled id
    // needs no null check.
    return Optional.ofNullable(TypeInfo.fromId(shortTypeName));
  }

  /**
   * Load information about objects within a group.
   * 
   * @param groupId value of {@link ElementGroup#id()}
   * 
   * @return list of information about all objects within a group
   */
  static List<TypeInfo> fromGroupId(String groupId) {
    // The groupId is expected to be one of the ElementGroup id constants, such as
    // GATEWAY_GROUP_ID.
    return TypeInfoRegistry.fromGroupId(groupId);
  }
}
