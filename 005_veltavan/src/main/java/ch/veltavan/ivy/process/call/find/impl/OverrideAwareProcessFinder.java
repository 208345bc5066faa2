/*
 * Looks up a process with overrides applied: the project is swapped for its override project and
 * the path for its PROCESS override, then ProcessFinder does the search.
 */
package ch.veltavan.ivy.process.call.find.impl;

import ch.veltavan.ivy.application.project.OverrideProjectConfiguration;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;

public class OverrideAwareProcessFinder {

  public static ProjectProcess findProcessByPath(Project project, String processPath) {
    Project overrideProject = OverrideProjectConfiguration.getOverrideProject(project);
    String overrideProcessPath = getProjectOverrideManager(overrideProject).findOverride(processPath, OverrideType.PROCESS);
    // The search starts from the override project, so any fallback to required projects also
    // starts there.
    return ProcessFinder.findProcessByPath(overrideProject, overrideProcessPath);
  }

  private static IProjectOverrideManager getProjectOverrideManager(Project overrideProject) {
    return IProjectOverrideManager.of(overrideProject.model());
  }

}
