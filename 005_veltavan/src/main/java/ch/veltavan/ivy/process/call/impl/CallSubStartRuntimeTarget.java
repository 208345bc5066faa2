/*
 * Bundles the project, process and callable start element for a runtime call.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.rdm.IProcess;

public record CallSubStartRuntimeTarget(Project project, IProcess process, CallSubStart startElement) {

  public static CallSubStartRuntimeTarget of(Project project, IProcess process, CallSubStart startElement) {
    var processProject = Project.of(process.project());
    // The project is taken from the process itself; the given project is used only when Project.of
    // gives null.
    Project resolvedTargetProject = processProject != null ? processProject : project;
    return new CallSubStartRuntimeTarget(resolvedTargetProject, process, startElement);
  }

}
