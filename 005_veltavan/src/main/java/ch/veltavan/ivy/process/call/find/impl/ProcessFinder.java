/*
 * Finds a process by path in the project's own data model, then in its required projects, and
 * returns it paired with the owning project, or null.
 */
package ch.veltavan.ivy.process.call.find.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;

public class ProcessFinder {

  public static ProjectProcess findProcessByPath(Project project, String processPath) {
    IProcessManager manager = IProcessManager.instance();
    IProcess process = manager.getProjectDataModelFor(project.model()).getProcessByPath(processPath);
    if (process != null) {
      return new ProjectProcess(project, process);
    }
    // Required projects are tried in the order allRequiredProjects yields; the first match wins.
    for (Project requiredProject : project.allRequiredProjects().toList()) {
      process = manager.getProjectDataModelFor(requiredProject.model()).getProcessByPath(processPath);
      if (process != null) {
        return new ProjectProcess(requiredProject, process);
      }
    }
    return null;
  }

}
