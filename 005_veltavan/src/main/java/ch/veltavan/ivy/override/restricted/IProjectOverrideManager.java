/*
 * Gives a per-project view of override definitions. It answers whether an identifier is overridden
 * and what replaces it, lists all overrides, and exposes the underlying definitions. Instances
 * come from the global config manager, either for a project directly or through the process model
 * version that a project model stands for.
 */
package ch.veltavan.ivy.override.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.Set;

public interface IProjectOverrideManager extends IProjectResourceDataModel<IOverrideDefinitions> {

  boolean isOverriding(String identifier, OverrideType type);
  String findOverride(String identifier, OverrideType type);
  
  Set<ComponentOverride> findAllOverrides();

  /**
   * @return whether a project of the given relation (or this one) overrides the component
   */
  default boolean isOverridden(String identifier, OverrideType type, ProcessModelVersionRelation relation) {
    // A REQUIRED relation searches this project plus every project it requires. Any other relation
    // value searches this project plus every dependent project.
    var scope = relation == ProcessModelVersionRelation.REQUIRED
            ? ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS
            : ProjectRelationSearchScope.CURRENT_AND_ALL_DEPENDENT_PROJECTS;
    // A definition counts as overriding whenever getOverride returns something not equal to the
    // identifier. anyMatch stops at the first such definition.
    return getDataModels(scope).getModels().stream()
            .anyMatch(definitions -> !identifier.equals(definitions.getOverride(identifier, type)));
  }
  
  IOverrideDefinitions getOverrideDefinitions();
  
  static IProjectOverrideManager of(Project proj) {
    return IOverrideConfigManager.instance().getProjectDataModelFor(proj);
  }

  /**
   * The manager of the project that the process model version of the given project model stands for.
   */
  static IProjectOverrideManager of(ProjectModel project) {
    var pmv = IProcessModelVersion.of(project);
    // If the project model has no process model version, this returns null without looking up a
    // manager.
    return pmv == null ? null : of(pmv.project());
  }
}
