package ch.veltavan.ivy.override.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.Set;

public interface IProjectOverrideManager extends IProjectResourceDataModel<IOverrideDefinitions> {

  /**
   * Both lookups are keyed by identifier and override type together.
   */
  boolean isOverriding(String identifier, OverrideType type);
  String findOverride(String identifier, OverrideType type);
  
  Set<ComponentOverride> findAllOverrides();
  
  IOverrideDefinitions getOverrideDefinitions();
  
  /**
   * Gets the override data model of the given project through the global config manager.
   */
  static IProjectOverrideManager of(Project proj) {
    return IOverrideConfigManager.instance().getProjectDataModelFor(proj);
  }

  /**
   * The manager of the project that the process model version of the given project model stands for.
   */
  static IProjectOverrideManager of(ProjectModel project) {
    var pmv = IProcessModelVersion.of(project);
    return pmv == null ? null : of(pmv.project());
  }
}
