/*
 * Maps a project model to a ProjectMode, checking in a fixed order: a missing root folder gives
 * MISSING, a global switch accepts every other project as OK, and otherwise the project version
 * decides. One shared instance is used, so the switch affects every caller.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.project.ProjectState;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.model.ProjectVersion;

/**
 * Evaluates the {@link ProjectState}, mostly delegates to the {@link ProjectVersion}
 */
public class ProjectStateEvaluator {

  private static final ProjectStateEvaluator INSTANCE = new ProjectStateEvaluator();

  public static ProjectStateEvaluator instance() {
    return INSTANCE;
  }

  private boolean acceptOldProjects;

  public ProjectState.ProjectMode eval(ProjectModel projectModel) {
    if (!projectModel.fs().root().exists()) {
      return ProjectState.ProjectMode.MISSING;
    }

    // Set through acceptOldProjects; it also lets projects newer than the latest version through
    // as OK.
    if (acceptOldProjects) {
      return ProjectState.ProjectMode.OK;
    }

    var version = ProjectVersion.of(projectModel);
    if (version.isLatest()) {
      return ProjectState.ProjectMode.OK;
    }
    if (version.version() == 0) {
      // project is not an ivy project
      return ProjectState.ProjectMode.OK;
    }
    if (version.isNewer()) {
      return ProjectState.ProjectMode.TOO_NEW;
    }
    // oldest version that can still be converted
    if (version.version() >= 140022) {
      return ProjectState.ProjectMode.OUTDATED;
    }

    return ProjectState.ProjectMode.TOO_OLD;
  }

  public void acceptOldProjects(boolean accept) {
    acceptOldProjects = accept;
  }
}
