package ch.veltavan.ivy.override.restricted;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.Set;

/**
 * The overrides of a project: for each override type, which original component is replaced by
 * which component.
 */
public interface IOverrideDefinitions extends ISavableResourceDataModel
{
  /**
   * @param originalId the id of the component that is replaced
   * @param replacementId the id of the component that replaces it
   * @param type the type of the components
   * @throws OverrideExistsAlreadyException if the original component is overridden already
   */
  void addOverride(String originalId, String replacementId, OverrideType type) throws OverrideExistsAlreadyException;

  /**
   * @param override the override to add
   * @throws OverrideExistsAlreadyException if the original component is overridden already
   */
  void addOverride(ComponentOverride override) throws OverrideExistsAlreadyException;

  /**
   * @param componentId the id of a component
   * @param type the type of the component; null for any type
   * @return true if the component is replaced
   */
  boolean isOverridden(String componentId, OverrideType type);

  /**
   * @param replacementId the id of a component
   * @param type the type of the component; null for any type
   * @return true if the component replaces another one
   */
  boolean isOverriding(String replacementId, OverrideType type);

  /**
   * @param componentId the id of a component
   * @param type the type of the component
   * @return the id of the replacing component, or the given id if it is not overridden
   */
  String getOverride(String componentId, OverrideType type);

  /**
   * @param replacementId the id of a replacing component
   * @param type the type of the component
   * @return the id of the component it replaces, or null
   */
  String getOverridden(String replacementId, OverrideType type);

  /**
   * @return all overrides
   */
  Set<ComponentOverride> getOverrides();

  /**
   * @param componentId the id of the replaced component
   * @param type the type of the component
   * @return true if an override was removed
   */
  boolean removeOverride(String componentId, OverrideType type);

  /**
   * @param override the override to remove
   * @return true if it was removed
   */
  boolean removeOverride(ComponentOverride override);

  /**
   * @param id the id of a component
   * @param type the type of the component
   * @return true if the component replaces or is replaced
   */
  boolean contains(String id, OverrideType type);
}
