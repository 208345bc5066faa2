/*
 * Builds a project model description from the application's description, passing the project name
 * as both name arguments.
 */
package ch.veltavan.ivy.application.project.desc;

import ch.veltavan.ivy.application.app.desc.AppDesc;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.desc.ProjectModelDesc;
import ch.veltavan.ivy.project.desc.impl.ProjectDescImpl;

public interface ProjectDesc {

  static ProjectModelDesc desc(Project project) {
    return ProjectDescImpl.of(AppDesc.desc(project.app()), project.name(), project.name());
  }
}
